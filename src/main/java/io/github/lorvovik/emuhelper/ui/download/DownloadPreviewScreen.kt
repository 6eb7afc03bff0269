/*
 * Shows the staged games as a checklist so the user picks what to download, with the total size
 * and a low-space warning. DownloadPreviewViewModel owns the selection, the RAR choice, the free
 * space and the sign-in flag. This screen collects them and works out the chosen games and their
 * size on each recomposition. The bottom bar content from DownloadPreviewColumnContent also
 * receives pendingConfirmAction and showSpaceConfirm. The dialog drawn here runs whatever action
 * is left in pendingConfirmAction once the user accepts the low-space warning.
 */
package io.github.lorvovik.emuhelper.ui.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize

/**
 * onConfirm takes a Boolean; confirmDownloadSelection passes whether a sign-in is needed before
 * downloading.
 */
@Composable
fun DownloadPreviewScreen(
    onConfirm: (Boolean) -> Unit,
    onBack: () -> Unit,
    viewModel: DownloadPreviewViewModel = hiltViewModel(),
) {
    // Most flows are passed on as State objects rather than values, so the bottom bar reads them
    // itself and recomposes when they change.
    val games = viewModel.games.collectAsState()
    val selected by viewModel.selected.collectAsState()
    val extractRarChoice = viewModel.extractRarChoice.collectAsState()
    val hasRarSelected = viewModel.hasRarSelected.collectAsState()
    val freeBytes = viewModel.freeBytes.collectAsState()
    val signingIn = viewModel.signingIn.collectAsState()
    val scope = rememberCoroutineScope()
    // An action held here waits for the low-space dialog; null means nothing is pending.
    val pendingConfirmAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showSpaceConfirm = remember { mutableStateOf(false) }

    // Example: three selected games of 2 GB each with 5 GB free give selSize 6 GB, so spaceWarning
    // is true. Unknown free space (null) never warns.
    val chosen = games.value.filter { it.filename in selected }
    val selSize = chosen.sumOf { it.size }
    val spaceWarning = freeBytes.value?.let { selSize > it } ?: false

    BackScaffold(
        "Download preview",
        onBack,
        bottomBar = {
            DownloadPreviewColumnContent(
                viewModel = viewModel,
                extractRarChoice = extractRarChoice,
                hasRarSelected = hasRarSelected,
                freeBytes = freeBytes,
                spaceWarning = spaceWarning,
                selCount = chosen.size,
                scope = scope,
                onConfirm = onConfirm,
                games = games,
                signingIn = signingIn,
                pendingConfirmAction = pendingConfirmAction,
                showSpaceConfirm = showSpaceConfirm,
                selSize = selSize,
            )()
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // Tapping the row and tapping its checkbox both toggle the same filename in the view
            // model's set.
            items(games.value) { game ->
                ListItem(
                    headlineContent = { Text(game.name) },
                    supportingContent = { Text("${game.size.formatSize()} · ${game.console}") },
                    leadingContent = {
                        Checkbox(checked = game.filename in selected, onCheckedChange = { viewModel.toggle(game) })
                    },
                    modifier = Modifier.clickable { viewModel.toggle(game) },
                )
            }
        }
    }

    // Dismissing clears both the flag and the stored action, so a later confirm cannot run a stale
    // one.
    if (showSpaceConfirm.value) {
        val dismiss = {
            showSpaceConfirm.value = false
            pendingConfirmAction.value = null
        }
        // The message shows 0 B free when the free space is unknown.
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("Low storage space") },
            text = {
                Text("The selection needs ${selSize.formatSize()} but only ${(freeBytes.value ?: 0L).formatSize()} is free. Download anyway?")
            },
            confirmButton = {
                TextButton(onClick = {
                    val action = pendingConfirmAction.value
                    dismiss()
                    action?.invoke()
                }) { Text("Download anyway") }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("Cancel") } },
        )
    }
}

/** The confirm button's label: the count and total size, or a spinner while the sign-in check runs. */
@Composable
internal fun RowScope.DownloadPreviewButtonLabel(selCount: Int, selSize: Long, signingIn: State<Boolean>) {
    // While checkNeedsLogin runs, a small spinner and "Checking…" replace the count and size.
    if (signingIn.value) {
        CircularProgressIndicator(modifier = Modifier.size(Dimens.iconSmall), strokeWidth = 2.dp)
        Spacer(Modifier.width(Dimens.itemGap))
        Text("Checking…")
    } else {
        Text("Download $selCount (${selSize.formatSize()})")
    }
}
