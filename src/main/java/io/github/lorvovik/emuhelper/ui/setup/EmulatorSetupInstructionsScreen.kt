package io.github.lorvovik.emuhelper.ui.setup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun EmulatorSetupInstructionsScreen(
    emulator: String,
    onGoToLibrary: () -> Unit,
    viewModel: EmulatorSetupInstructionsViewModel = hiltViewModel(),
    keysViewModel: EmulatorSetupKeysViewModel = hiltViewModel(),
) {
    val folder by keysViewModel.stagingFolder.collectAsState()
    val label = folderLabel(folder)
    SetupScaffold("$emulator: finish setup", null) {
        Text("Your files are in the staging folder $label:")
        Text("Keys: $label/$emulator/keys/")
        Text("Firmware: $label/$emulator/firmware/")
        viewModel.steps(emulator).forEachIndexed { i, step -> Text("${i + 1}. $step") }
        Button(onClick = onGoToLibrary, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
