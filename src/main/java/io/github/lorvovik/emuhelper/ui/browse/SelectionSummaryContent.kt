/*
 * The bottom bar of a game picker counts the selected files against all scanned files, offers
 * buttons to select all or none, and turns the selection into CuratedGame entries handed to the
 * view model. GamePickerBottomBar wraps its arguments in Compose State objects and builds a
 * SelectionSummaryContent, whose Content reads those states while composing and when clicked. The
 * selection is keyed by console, then by filename. Proceeding stages the games for download or for
 * saving, depending on instantInstall, and then calls onProceed.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.cleanGameName

/**
 * The picker's selection summary: selected count, select all/none buttons, proceed button.
 */
private class SelectionSummaryContent(
    private val selectedGames: State<Map<String, Set<String>>>,
    private val scannedFiles: State<Map<String, List<GameFile>>>,
    private val instantInstall: Boolean,
    private val viewModel: BrowseViewModel,
    private val onProceed: () -> Unit,
    private val isAllMode: Boolean,
    private val files: List<GameFile>,
    private val currentConsole: State<String>,
) {
    @Composable
    fun Content() {
        // Counts filenames across all consoles, so {"a": {x, y}, "b": {z}} gives 3; this count
        // also decides whether the proceed button is enabled.
        val totalSelected = selectedGames.value.values.sumOf { it.size }
        // Compute totalFiles lazily — only recomputed when scannedFiles changes
        val totalFiles by remember(scannedFiles.value) {
            // The remember key is the map itself, so a new scannedFiles map rebuilds the derived
            // state; consoles with 2 and 5 files give 7.
            derivedStateOf { scannedFiles.value.values.sumOf { it.size } } }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    "$totalSelected selected",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    "$totalFiles total files",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = {
                        if (isAllMode) {
                            // In all-mode each scanned console is selected with its own file list,
                            // which includes consoles that are not currently shown.
                            scannedFiles.value.forEach { (c, fileList) -> viewModel.selectAll(c, fileList) }
                        } else {
                            // Outside all-mode only the files passed in are selected, under the
                            // current console read at click time.
                            viewModel.selectAll(currentConsole.value, files)
                        }
                    },
                ) { Text("All") }
                TextButton(
                    onClick = {
                        if (isAllMode) {
                            // Only consoles that are keys in scannedFiles are cleared; a selection
                            // stored under any other console key stays.
                            scannedFiles.value.keys.forEach { viewModel.selectNone(it) }
                        } else {
                            viewModel.selectNone(currentConsole.value)
                        }
                    },
                ) { Text("None") }
            }
            Button(
                onClick = {
                    val toProceed = scannedFiles.value.flatMap { (c, fileList) ->
                        val sel = selectedGames.value[c] ?: return@flatMap emptyList()
                        // A console with no entry in selectedGames returns an empty list just
                        // above, and a selected filename with no matching scanned file yields
                        // nothing.
                        fileList
                            .filter { it.filename in sel }
                            .map {
                                // The display name is derived from the filename property, while
                                // the filename field takes the file's name property; region is
                                // always "scanned" and console is the map key.
                                CuratedGame(
                                    name = cleanGameName(it.filename),
                                    filename = it.name,
                                    size = it.size,
                                    identifier = it.identifier,
                                    region = "scanned",
                                    console = c,
                                    md5 = it.md5,
                                )
                            }
                    }
                    if (toProceed.isNotEmpty()) {
                        // In instant-install mode they are staged for the download preview;
                        // otherwise they are staged for saving.
                        if (instantInstall) {
                            viewModel.stageForDownload(toProceed)
                        } else {
                            viewModel.stageForSaving(toProceed)
                        }
                        // onProceed runs only after staging, and only if at least one game was
                        // built, so a click can do nothing even when totalSelected is above zero.
                        onProceed()
                    }
                },
                modifier = Modifier.height(Dimens.buttonMinHeight),
                enabled = totalSelected > 0,
                shape = MaterialTheme.shapes.small,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                // The label is chosen by the same flag that picks between download and saving.
                ProceedLabel(instantInstall)
            }
        }
    }
}

/** The picker's bottom bar: feeds the current arguments to [SelectionSummaryContent]. */
@Composable
internal fun GamePickerBottomBar(
    selectedGames: Map<String, Set<String>>,
    scannedFiles: Map<String, List<GameFile>>,
    instantInstall: Boolean,
    viewModel: BrowseViewModel,
    onProceed: () -> Unit,
    isAllMode: Boolean,
    files: List<GameFile>,
    currentConsole: String,
) {
    // rememberUpdatedState keeps the latest maps behind a stable State, so the click lambdas read
    // the values current at click time.
    val selectedState = rememberUpdatedState(selectedGames)
    val scannedState = rememberUpdatedState(scannedFiles)
    // The State is recreated whenever currentConsole changes, because currentConsole is the
    // remember key.
    val consoleState = remember(currentConsole) { mutableStateOf(currentConsole) }
    // A fresh wrapper is built on each recomposition; it keeps only references to these states and
    // arguments.
    SelectionSummaryContent(
        selectedState, scannedState, instantInstall, viewModel, onProceed, isAllMode, files, consoleState,
    ).Content()
}
