package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupInstructionsScreen

/**
 * Encapsulates the emulator setup instructions composable destination.
 */
class EmulatorSetupInstructionsDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Falls back to "Eden" when the "emulator" argument is absent, matching the firmware setup
        // destination.
        val emulator = entry.arguments?.getString("emulator") ?: "Eden"
        // If "home" is not on the back stack, popBackStack returns false and nothing is popped.
        EmulatorSetupInstructionsScreen(
            emulator = emulator,
            onGoToLibrary = {
                // Return to the home destination, keeping it on the stack
                navController.popBackStack("home", inclusive = false)
            },
        )
    }
}
