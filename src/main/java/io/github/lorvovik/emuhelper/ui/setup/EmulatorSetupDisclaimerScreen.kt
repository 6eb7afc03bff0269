package io.github.lorvovik.emuhelper.ui.setup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** The setup screens' [ColumnScaffold]. */
@Composable
internal fun SetupScaffold(title: String, onBack: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) =
    ColumnScaffold(title, onBack, Dimens.sectionGap, 12.dp, content = content)

@Composable
fun EmulatorSetupDisclaimerScreen(onContinue: () -> Unit, onBack: () -> Unit) {
    SetupScaffold("Emulator setup", onBack) {
        Text("Some emulators need console keys and firmware before they can run games.")
        Text(
            "This app does not provide them. You supply your own keys and firmware, dumped from " +
                "your own console. The next steps copy the files you pick into a staging folder " +
                "and tell you how to load them in your emulator."
        )
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
    }
}
