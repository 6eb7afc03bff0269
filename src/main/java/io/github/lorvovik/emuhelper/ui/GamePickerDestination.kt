/*
 * Wires the game picker to navigation: the instant flag, read from the route arguments, is passed
 * to the screen and also decides where its proceed callback navigates.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.browse.GamePickerScreen

/** "pick/{instant}" — the game picker. On confirm → "download_preview" (instant) or "save_list"
 *  (otherwise), popping back to "home"; Back pops one entry. */
class GamePickerDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // If the entry has no arguments bundle, the flag falls back to false, so proceeding then
        // opens "save_list".
        val instant = entry.arguments?.getBoolean("instant") ?: false
        // With inclusive = false, "home" stays on the stack and only the entries above it are
        // removed, so Back from the next screen returns to home.
        GamePickerScreen(
            instantInstall = instant,
            onProceed = {
                if (instant) navController.navigate("download_preview") { popUpTo("home") { inclusive = false } }
                else navController.navigate("save_list") { popUpTo("home") { inclusive = false } }
            },
            onBack = { navController.popBackStack() },
        )
    }
}
