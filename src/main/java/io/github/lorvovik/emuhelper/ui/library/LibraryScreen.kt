/*
 * Shows the files in the download folder grouped by console subfolder, with totals and a per-file
 * MD5 check. LibraryViewModel scans the folder and holds each file's verify state. This screen
 * only renders that state and forwards Refresh and Verify taps back to the view model.
 */
package io.github.lorvovik.emuhelper.ui.library

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize

@Composable
fun LibraryScreen(onBack: () -> Unit, viewModel: LibraryViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()

    BackScaffold("Library", onBack, actions = {
        IconButton(onClick = viewModel::refresh) { Icon(Icons.Filled.Refresh, "Refresh") }
    }) { padding ->
        if (state.loading || state.error != null || state.empty) {
            // Loading, an error and an empty scan share one centered box. Loading takes
            // precedence, then the error text, then the empty message.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                if (state.loading) CircularProgressIndicator()
                else Text(state.error ?: "No downloaded files yet.")
            }
            // Leaves the content lambda so the list below is never built in these states.
            return@BackScaffold
        }
        LazyColumn(Modifier.padding(padding)) {
            item {
                Text(
                    "${state.totalFiles} files · ${state.totalSize.formatSize()}",
                    modifier = Modifier.padding(Dimens.screenHorizontal),
                )
            }
            // A folder header and its files are separate lazy items. Headers are keyed "folder:"
            // plus the folder name and files by their URI string, so each row keeps its identity
            // across recomposition and scrolling.
            state.folders.forEach { folder ->
                item(key = "folder:" + folder.name) {
                    Text(
                        "${folder.name} — ${folder.count} files · ${folder.totalSize.formatSize()}",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap),
                    )
                }
                // Files not found in history get " · not in history" after the size. They have no
                // reference MD5, so verifying one ends in "No reference MD5".
                items(folder.files, key = { it.locator }) { file ->
                    ListItem(
                        headlineContent = { Text(file.name) },
                        supportingContent = {
                            Text(file.sizeBytes.formatSize() + if (file.tracked) "" else " · not in history")
                        },
                        trailingContent = { VerifyControl(file) { viewModel.verify(file) } },
                    )
                }
            }
        }
    }
}

@Composable
private fun VerifyControl(file: LibraryFile, onVerify: () -> Unit) {
    // NONE and ERROR show a button that starts a verify, RUNNING shows a small spinner, and the
    // three results are plain text.
    when (file.verifyState) {
        VerifyState.NONE -> TextButton(onClick = onVerify) { Text("Verify") }
        VerifyState.RUNNING -> CircularProgressIndicator(Modifier.size(24.dp))
        VerifyState.MATCH -> Text("MD5 OK", color = MaterialTheme.colorScheme.primary)
        VerifyState.MISMATCH -> Text("MD5 mismatch", color = MaterialTheme.colorScheme.error)
        VerifyState.NO_REFERENCE -> Text("No reference MD5")
        VerifyState.ERROR -> TextButton(onClick = onVerify) { Text("Error, retry") }
    }
}
