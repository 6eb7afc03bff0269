/*
 * Shows the download screen as a navigation destination and maps its callbacks onto the
 * NavHostController.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.download.DownloadScreen

internal class DownloadRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Completion pops back to "home" without removing it, so home ends up on top; back pops
        // one entry, and viewing the library pushes "history".
        DownloadScreen(
            onComplete = { nav.popBackStack("home", inclusive = false) },
            onBack = { nav.popBackStack() },
            onViewLibrary = { nav.navigate("history") },
        )
    }
}
