package io.github.lorvovik.emuhelper.ui.setup

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.rememberFolderPicker

@Composable
fun EmulatorSetupKeysScreen(
    emulator: String,
    onBack: () -> Unit,
    onContinueToFirmware: (String) -> Unit,
    onContinueToDone: (String) -> Unit,
    viewModel: EmulatorSetupKeysViewModel = hiltViewModel(),
) {
    val folder by viewModel.stagingFolder.collectAsState()
    val state by viewModel.state.collectAsState()
    val folderPicker = rememberFolderPicker(viewModel::setStagingFolder)
    val keysPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) viewModel.importKeys(emulator, uris)
    }

    SetupScaffold("$emulator: keys", onBack) {
        Text("Staging folder: ${folderLabel(folder)}")
        OutlinedButton(onClick = { folderPicker.launch(null) }, modifier = Modifier.fillMaxWidth()) {
            Text("Choose staging folder")
        }
        Text("Pick prod.keys and title.keys dumped from your own console. They are copied to $emulator/keys/.")
        Button(
            onClick = { keysPicker.launch(arrayOf("*/*")) },
            enabled = folder != null,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Pick keys files") }
        state.imported.forEach { Text("Copied: $it") }
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = { onContinueToFirmware(emulator) }, modifier = Modifier.fillMaxWidth()) {
            Text("Continue to firmware")
        }
        TextButton(onClick = { onContinueToDone(emulator) }, modifier = Modifier.fillMaxWidth()) {
            Text("Skip to done")
        }
    }
}
