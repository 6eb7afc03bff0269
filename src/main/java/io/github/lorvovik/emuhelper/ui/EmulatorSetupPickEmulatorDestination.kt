/*
 * Shows the emulator picker step of the setup flow. Picking an emulator navigates to the keys step
 * with that emulator's name built into the route, and back pops the stack.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupPickEmulatorScreen

class EmulatorSetupPickEmulatorDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        EmulatorSetupPickEmulatorScreen(
            onBack = { navController.popBackStack() },
            onPick = { emulator -> navController.navigate(Routes.emulatorSetupKeys(emulator)) },
        )
    }
}
