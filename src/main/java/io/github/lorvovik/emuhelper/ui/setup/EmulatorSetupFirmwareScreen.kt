package io.github.lorvovik.emuhelper.ui.setup

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun EmulatorSetupFirmwareScreen(
    emulator: String,
    onBack: () -> Unit,
    onSkip: (String) -> Unit,
    onContinue: (String) -> Unit,
    viewModel: EmulatorSetupFirmwareViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.importFirmware(emulator, uri)
    }

    SetupScaffold("$emulator: firmware", onBack) {
        Text(
            "Pick the firmware dumped from your own console. A .zip is unpacked into " +
                "$emulator/firmware/ in the staging folder; any other file is copied as it is."
        )
        OutlinedButton(
            onClick = { picker.launch(arrayOf("*/*")) },
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Pick firmware") }
        if (state.busy) CircularProgressIndicator()
        if (state.placed > 0) Text("Placed ${state.placed} file(s) in $emulator/firmware/.")
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = { onContinue(emulator) },
            enabled = state.placed > 0,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Continue") }
        TextButton(onClick = { onSkip(emulator) }, modifier = Modifier.fillMaxWidth()) { Text("Skip") }
    }
}
