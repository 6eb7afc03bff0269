package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import io.github.lorvovik.emuhelper.ui.browse.ScanProgressScreen

/** "scan" — the scan progress stage. Reads the selected consoles and the instant flag from the previous
 *  entry's saved-state handle. Cancel pops one entry; on completion it replaces itself with the
 *  "pick/{instant}" route. */
class ScanDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing previous entry or missing keys yields an empty console set and instant =
        // false, so the scan still starts.
        val prev = navController.previousBackStackEntry?.savedStateHandle
        val consoleSet = prev?.get<ArrayList<String>>("consoles")?.toSet() ?: emptySet()
        val instant = prev?.get<Boolean>("instant") ?: false
        // Popping "scan" inclusively on completion keeps it off the stack, so Back from the picker
        // skips the finished scan.
        ScanProgressScreen(
            selectedConsoles = consoleSet,
            instant = instant,
            onDone = { navController.navigate(Routes.pick(instant)) { popUpTo("scan") { inclusive = true } } },
            onCancel = { navController.popBackStack() },
        )
    }
}
