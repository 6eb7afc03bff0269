package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.about.AboutScreen

/** "about" — the about screen; Back pops one entry, the other actions open "source_health" and "error_log". */
class AboutDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The other two screens are pushed on top of this one, so Back from either of them returns
        // here.
        AboutScreen(
            onBack = { navController.popBackStack() },
            onOpenSourceHealth = { navController.navigate("source_health") },
            onOpenErrorLog = { navController.navigate("error_log") },
        )
    }
}
