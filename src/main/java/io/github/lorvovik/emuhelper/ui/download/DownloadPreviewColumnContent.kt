/*
 * Renders the bottom controls of the download preview when an instance is invoked as a composable,
 * using state holders and snapshot values supplied at construction. The State fields are read
 * inside invoke, so recomposition follows their changes, while spaceWarning, selCount and selSize
 * stay as passed in and change only with a new instance. User actions go to the view model: the
 * RAR toggle goes to setExtractRar and the shortcuts go to setAll. Confirming calls
 * confirmSelection and, when it returns a positive count, launches confirmDownloadSelection in the
 * given scope. When space is low, that confirm step is parked in pendingConfirmAction and
 * showSpaceConfirm is raised instead of running at once.
 */
package io.github.lorvovik.emuhelper.ui.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom section of the download preview: optional RAR extraction toggle,
 * free-space indicator, select all / none shortcuts and the confirm button.
 */
internal class DownloadPreviewColumnContent(
    private val viewModel: DownloadPreviewViewModel,
    private val extractRarChoice: State<Boolean?>,
    private val hasRarSelected: State<Boolean>,
    private val freeBytes: State<Long?>,
    private val spaceWarning: Boolean,
    private val selCount: Int,
    private val scope: CoroutineScope,
    private val onConfirm: (Boolean) -> Unit,
    private val games: State<List<CuratedGame>>,
    private val signingIn: State<Boolean>,
    private val pendingConfirmAction: MutableState<(() -> Unit)?>,
    private val showSpaceConfirm: MutableState<Boolean>,
    private val selSize: Long,
) {
    /**
     * The invoke operator lets a caller draw this section by calling the instance like a
     * composable function.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap),
        ) {
            // RAR extraction toggle — only shown when the selection includes RAR files
            if (hasRarSelected.value) {
                // A null choice counts as unchecked, so a tap on any part of the row while the
                // choice is null sends setExtractRar(true).
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { viewModel.setExtractRar(!(extractRarChoice.value ?: false)) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checkbox passes its new value straight to the view model and keeps no
                    // local copy, so row taps and checkbox taps update the same state.
                    Checkbox(
                        checked = extractRarChoice.value ?: false,
                        onCheckedChange = { viewModel.setExtractRar(it) },
                    )
                    // The weight gives the text the width left beside the checkbox, so long
                    // descriptions wrap rather than push the row wider.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Extract RAR after downloading", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
                        Text(
                            "Unpack .rar archives into the folder. If it fails, the .rar is kept.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
            // Storage free-space indicator
            freeBytes.value?.let { free ->
                val freeColor = if (spaceWarning) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                // This row is drawn only when freeBytes holds a value, so a null reading hides the
                // free-space line entirely.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The warning icon and the "May not fit" note appear only when spaceWarning is
                    // set, and the free amount then turns the error colour.
                    if (spaceWarning) {
                        Icon(Icons.Default.Warning, "Storage warning", modifier = Modifier.size(Dimens.iconSmall), tint = MaterialTheme.colorScheme.error)
                    }
                    Text("Free: ${free.formatSize()}", color = freeColor, style = MaterialTheme.typography.labelMedium)
                    if (spaceWarning) Text("· May not fit", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium)
                }
                Spacer(Modifier.height(4.dp))
            }
            // Selection shortcuts and confirm button
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both shortcuts pass games.value as it is at click time, so they act on the list
                // currently held in that State.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Select all calls setAll with true for every game in the list.
                    TextButton({ viewModel.setAll(games.value, true) }) { Text("Select all") }
                    // None calls setAll with false, clearing the selection for the same list.
                    TextButton({ viewModel.setAll(games.value, false) }) { Text("None") }
                }
                // The button is enabled only when selCount is above zero and no sign-in is
                // running; with selCount 0 it cannot be pressed at all.
                Button(
                    onClick = {
                        val doConfirm: () -> Unit = {
                            val chosenCount = viewModel.confirmSelection()
                            if (chosenCount > 0) scope.launch { confirmDownloadSelection(viewModel, onConfirm) }
                        }
                        // Low free space: ask the user before starting the download
                        if (spaceWarning) {
                            // Here the selection is not yet confirmed; it is confirmed only if the
                            // stored lambda is invoked later.
                            pendingConfirmAction.value = doConfirm
                            showSpaceConfirm.value = true
                        } else {
                            // confirmSelection returns the chosen count, and the download coroutine is
                            // launched only when that count is above zero.
                            doConfirm()
                        }
                    },
                    modifier = Modifier.height(Dimens.buttonMinHeight),
                    enabled = selCount > 0 && !signingIn.value,
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    // The label gets the signingIn State itself rather than its current value, so
                    // it reads the value when it draws.
                    DownloadPreviewButtonLabel(selCount = selCount, selSize = selSize, signingIn = signingIn)
                }
            }
        }
    }
}
