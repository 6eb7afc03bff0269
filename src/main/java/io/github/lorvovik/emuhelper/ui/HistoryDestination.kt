/*
 * Shows the history screen. Back pops the stack, and opening a recipe always navigates to the
 * fixed "download_preview" route, so no recipe detail is carried in the route itself.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.history.HistoryScreen

class HistoryDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        HistoryScreen(
            onBack = { navController.popBackStack() },
            onOpenRecipe = { navController.navigate("download_preview") },
        )
    }
}
