package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupDisclaimerScreen

/**
 * Entry point of the emulator setup flow. Continuing marks the disclaimer
 * as seen and goes to the emulator picker; "Back" just returns.
 */
class EmulatorSetupDisclaimerDestination(
    private val shellViewModel: AppShellViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // markDisclaimerSeen runs before navigate, so the flag is already set when the picker
        // opens. Back pops without marking it, leaving the flag as it was.
        EmulatorSetupDisclaimerScreen(
            onContinue = {
                shellViewModel.markDisclaimerSeen()
                navController.navigate("emulator_setup_pick_emulator")
            },
            onBack = { navController.popBackStack() },
        )
    }
}
