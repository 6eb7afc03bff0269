/*
 * Runs one scan of the chosen consoles' sources and shows its progress until it ends. When the
 * screen first composes, an effect starts the scan through BrowseViewModel. It then waits on the
 * same uiState flow the screen draws until scanComplete turns true, and calls onDone. Meanwhile
 * the column redraws the bar and counters from each new BrowseUiState. Cancel tells the view model
 * to stop the scan before leaving through onCancel, and the instant flag only changes the title.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import kotlinx.coroutines.flow.first

/** "scan": lists the chosen consoles' sources, then hands over to the picker. */
@Composable
fun ScanProgressScreen(
    selectedConsoles: Set<String>,
    instant: Boolean,
    onDone: () -> Unit,
    onCancel: () -> Unit,
    viewModel: BrowseViewModel = hiltViewModel(),
) {
    // Each new BrowseUiState recomposes the column below. The effect reads the flow directly and
    // is not restarted by these changes.
    val state by viewModel.uiState.collectAsState()

    // Keyed on Unit, the effect runs once per entry into composition, so progress updates never
    // start a second scan. If the screen leaves composition first, the coroutine is cancelled and
    // onDone is not called.
    LaunchedEffect(Unit) {
        // startScan resets the shared state before it returns, so this waits for this scan's end.
        viewModel.startScan(selectedConsoles)
        // first suspends until a state with scanComplete set arrives, so onDone fires exactly once
        // per scan.
        viewModel.uiState.first { it.scanComplete }
        onDone()
    }

    BackScaffold(if (instant) "Scanning (instant install)" else "Scanning", null) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = Dimens.screenHorizontal),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemGap, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Scanning sources…", style = MaterialTheme.typography.headlineSmall)
            // Example: 3 of 4 sources done gives 0.75. With zero sources the guard returns 0
            // instead of dividing 0 by 0.
            LinearProgressIndicator(
                progress = {
                    if (state.totalSources > 0) state.completedSources.toFloat() / state.totalSources else 0f
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // Example text: "3/4 sources · 120 files"; the file count is the running total across
            // all sources so far.
            Text(
                "${state.completedSources}/${state.totalSources} sources · ${state.totalFiles} files",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The view model is told to stop before onCancel navigates away, so cancelling does
            // not rely on the effect being torn down.
            OutlinedButton(
                onClick = {
                    viewModel.cancelScan()
                    onCancel()
                },
                modifier = Modifier.height(Dimens.buttonMinHeight),
            ) { Text("Cancel") }
        }
    }
}
