/*
 * Shows the library screen as a navigation destination, with back mapped to popping the held
 * controller's stack.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.library.LibraryScreen

/**
 * Encapsulates the library composable.
 */
class LibraryDestination(private val navController: NavHostController) {

    /**
     * As an invoke operator, an instance can be called directly with scope and entry.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back removes this entry, so the destination beneath it shows again.
        LibraryScreen(onBack = { navController.popBackStack() })
    }
}
