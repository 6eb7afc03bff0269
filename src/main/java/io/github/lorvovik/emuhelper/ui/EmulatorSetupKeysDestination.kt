/*
 * Shows the keys setup step for the emulator named in the back stack entry's arguments. The screen
 * can pop back, or navigate on to the firmware step or straight to the instructions step, passing
 * along the emulator it reports.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupKeysScreen

class EmulatorSetupKeysDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null arguments bundle or an absent "emulator" key both yield "Eden", so the screen
        // always gets a name.
        val emulator = entry.arguments?.getString("emulator") ?: "Eden"
        EmulatorSetupKeysScreen(
            emulator = emulator,
            onBack = { navController.popBackStack() },
            onContinueToFirmware = { emu ->
                navController.navigate(Routes.emulatorSetupFirmware(emu))
            },
            onContinueToDone = { emu ->
                navController.navigate(Routes.emulatorSetupInstructions(emu))
            },
        )
    }
}
