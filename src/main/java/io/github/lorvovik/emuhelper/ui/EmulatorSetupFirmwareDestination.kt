/*
 * Wraps the firmware setup screen as a navigation destination. It reads the emulator name from the
 * back stack entry's arguments and turns the screen's callbacks into calls on the held controller.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupFirmwareScreen

/**
 * Encapsulates the emulator firmware setup composable destination.
 */
class EmulatorSetupFirmwareDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // With no arguments or no "emulator" key, the name falls back to "Eden".
        val emulator = entry.arguments?.getString("emulator") ?: "Eden"
        // Skip and continue both push the instructions route for the name the screen hands back.
        // Back pops this entry.
        EmulatorSetupFirmwareScreen(
            emulator = emulator,
            onBack = { navController.popBackStack() },
            onSkip = { emu -> navController.navigate(Routes.emulatorSetupInstructions(emu)) },
            onContinue = { emu -> navController.navigate(Routes.emulatorSetupInstructions(emu)) },
        )
    }
}
