package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.lists.SaveListScreen

/** "save_list" — the save list screen. Done pops back to "home"; Back pops one entry. */
class SaveListDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Done keeps "home" and drops every entry above it. If "home" is not on the stack, nothing
        // is popped.
        SaveListScreen(
            onDone = { navController.popBackStack("home", false) },
            onBack = { navController.popBackStack() },
        )
    }
}
