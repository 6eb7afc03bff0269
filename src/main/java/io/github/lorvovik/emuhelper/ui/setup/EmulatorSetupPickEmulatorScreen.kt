package io.github.lorvovik.emuhelper.ui.setup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.lorvovik.emuhelper.data.config.Catalog

@Composable
fun EmulatorSetupPickEmulatorScreen(onBack: () -> Unit, onPick: (String) -> Unit) {
    // The emulators that need keys: the setup's default and the catalog's Switch emulator.
    val emulators = listOfNotNull("Eden", Catalog.CONSOLES["switch"]?.emulator).distinct()
    SetupScaffold("Pick your emulator", onBack) {
        Text("Which emulator do you want to set up?")
        emulators.forEach { name ->
            OutlinedButton(onClick = { onPick(name) }, modifier = Modifier.fillMaxWidth()) { Text(name) }
        }
    }
}
