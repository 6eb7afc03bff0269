/*
 * Renders the About screen from the view model's update state: the version text, an update section
 * that switches on each state, and buttons that lead out to source health and the error log. Taps
 * call the view model's check and install, and their state changes flow back through state to
 * recompose the section.
 */
package io.github.lorvovik.emuhelper.ui.about

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.R
import io.github.lorvovik.emuhelper.ui.about.AboutViewModel.UpdateState
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** Version, update check / install, and the ways into source health and the error log. */
@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onOpenSourceHealth: () -> Unit,
    onOpenErrorLog: () -> Unit,
    viewModel: AboutViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every update-state change.
    val state by viewModel.state.collectAsState()

    ColumnScaffold("About", onBack, Dimens.sectionGap, 12.dp) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
        Text("Version ${viewModel.version}", style = MaterialTheme.typography.bodyMedium)

        HorizontalDivider()
        Text("Updates", style = MaterialTheme.typography.titleMedium)
        // The sealed interface makes this when exhaustive, so any new state must get a branch
        // here.
        when (val s = state) {
            // Idle shows nothing, which leaves only the check button below.
            UpdateState.Idle -> {}
            UpdateState.Checking -> CircularProgressIndicator(modifier = Modifier.size(24.dp))
            UpdateState.UpToDate -> Text("You have the latest version.")
            is UpdateState.Available -> {
                Text("Update available: ${s.info.latestTag}")
                // Blank release notes are skipped rather than drawn as an empty line.
                if (s.info.notes.isNotBlank()) Text(s.info.notes, style = MaterialTheme.typography.bodySmall)
                // Offered only in Available, which is also the only state install() acts on.
                Button(onClick = viewModel::install) { Text("Download and install") }
            }
            is UpdateState.Installing -> {
                Text("Downloading ${s.info.latestTag}…")
                CircularProgressIndicator(modifier = Modifier.size(24.dp))
            }
            is UpdateState.Failed -> Text(
                "Update check failed: ${s.msg}",
                color = MaterialTheme.colorScheme.error,
            )
        }
        // The button is disabled while a check or download is running, so a second tap cannot
        // replace the in-flight state. Failed and UpToDate allow a retry.
        OutlinedButton(
            onClick = viewModel::check,
            enabled = state !is UpdateState.Checking && state !is UpdateState.Installing,
        ) { Text("Check for updates") }

        HorizontalDivider()
        OutlinedButton(onClick = onOpenSourceHealth, modifier = Modifier.fillMaxWidth()) { Text("Source health") }
        OutlinedButton(onClick = onOpenErrorLog, modifier = Modifier.fillMaxWidth()) { Text("Error log") }
    }
}
