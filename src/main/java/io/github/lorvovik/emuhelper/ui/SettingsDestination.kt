/*
 * Shows the settings screen as a navigation destination, with back mapped to popping the held
 * controller's stack.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.settings.SettingsScreen

/**
 * Encapsulates the settings composable destination.
 */
class SettingsDestination(private val navController: NavHostController) {

    /**
     * As an invoke operator, an instance can be called directly with a scope and a back stack
     * entry.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back removes this entry from the stack, so the previous destination shows again.
        SettingsScreen(onBack = { navController.popBackStack() })
    }
}
