/*
 * Shows the source health screen; its only navigation action here is going back, which pops the
 * current entry off the nav controller's back stack.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.health.SourceHealthScreen

class SourceHealthDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        SourceHealthScreen(onBack = { navController.popBackStack() })
    }
}
