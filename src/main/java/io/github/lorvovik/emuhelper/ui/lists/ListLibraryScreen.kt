/*
 * Shows the saved game lists with a sort toggle, a per-list "Fetch now" button and an overflow
 * menu, plus rename and delete dialogs and two system pickers. The remembered target states are
 * handed to ListMenuItems along with the launchers. The launcher callbacks and dialogs below read
 * a target back and clear it. ListViewModel owns the lists, the sort mode and every change, while
 * this composable only tracks which dialog or picker is pending.
 */
package io.github.lorvovik.emuhelper.ui.lists

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.data.model.GameList
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize
import kotlinx.coroutines.launch

/** The saved lists, each with its menu and a "Fetch now" button; "Browse consoles" starts a new pick. */
@Composable
fun ListLibraryScreen(
    onFetchNow: () -> Unit,
    onBack: () -> Unit,
    onBrowseList: () -> Unit,
    viewModel: ListViewModel = hiltViewModel(),
) {
    val lists by viewModel.lists.collectAsState()
    val sortMode by viewModel.sortMode.collectAsState()
    val context = LocalContext.current
    // Snackbar state and coroutine scope are remembered here so export results can be reported
    // after the picker returns.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val renameTarget = remember { mutableStateOf<GameList?>(null) }
    val deleteTarget = remember { mutableStateOf<GameList?>(null) }
    val exportTarget = remember { mutableStateOf<GameList?>(null) }
    val folderPickTarget = remember { mutableStateOf<GameList?>(null) }
    val renameText = remember { mutableStateOf("") }

    // The target is cleared first, so it never outlives one picker round. A cancelled picker
    // returns a null uri and nothing is written. The export is awaited in the screen's scope, and
    // its boolean result picks the snackbar text.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        val list = exportTarget.value
        exportTarget.value = null
        if (uri != null && list != null) {
            scope.launch {
                val ok = viewModel.exportTo(list, uri, context.contentResolver)
                snackbar.showSnackbar(if (ok) "Exported \"${list.name}\"." else "Could not export \"${list.name}\".")
            }
        }
    }
    // Read and write access is made persistable so the folder stays usable after a restart, and
    // only then is the folder stored on the list.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val list = folderPickTarget.value
        folderPickTarget.value = null
        if (uri != null && list != null) {
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            viewModel.setCustomFolder(list, uri)
        }
    }

    BackScaffold(
        "Saved lists",
        onBack,
        actions = {
            TextButton(onClick = {
                viewModel.sortMode.value = ListSortMode.entries[(sortMode.ordinal + 1) % ListSortMode.entries.size]
            }) {
                // A tap steps to the next ListSortMode in declaration order and wraps around; with
                // three modes, ordinal 2 goes to (2 + 1) % 3 = 0. The label names the mode now in
                // effect.
                Text(
                    when (sortMode) {
                        ListSortMode.NEWEST -> "Newest"
                        ListSortMode.NAME -> "Name"
                        ListSortMode.LARGEST -> "Largest"
                    },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onBrowseList) { Text("Browse consoles") }
        },
    ) { padding ->
        if (lists.isEmpty()) {
            Text("No saved lists yet.", modifier = Modifier.padding(padding).padding(Dimens.screenHorizontal))
        } else {
            val keyOf = ItemKeyLambda({ (it as GameList).id }, lists)
            LazyColumn(modifier = Modifier.padding(padding)) {
                items(
                    count = lists.size,
                    key = { keyOf(it)!! },
                    contentType = ItemContentTypeLambda(NullContentType, lists),
                ) { index ->
                    val list = lists[index]
                    // Each row remembers its own menu flag, so opening one list's menu leaves the
                    // others closed.
                    val menuOpen = remember { mutableStateOf(false) }
                    // The subtitle sums the sizes of all games in the list; " · backup folder set"
                    // appears only when a custom folder URI is stored.
                    ListItem(
                        headlineContent = { Text(list.name) },
                        supportingContent = {
                            val folder = if (list.customFolderUri != null) " · backup folder set" else ""
                            Text("${list.games.size} games · ${list.games.sumOf { it.size }.formatSize()}$folder")
                        },
                        trailingContent = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The view model is told which list to fetch before onFetchNow
                                // navigates away.
                                TextButton(onClick = {
                                    viewModel.fetchNow(list)
                                    onFetchNow()
                                }) { Text("Fetch now") }
                                Box {
                                    IconButton(onClick = { menuOpen.value = true }) { Icon(Icons.Filled.MoreVert, "Menu") }
                                    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                                        ListMenuItems(
                                            list = list,
                                            exporter = exporter,
                                            folderPicker = folderPicker,
                                            menuOpen = menuOpen,
                                            renameTarget = renameTarget,
                                            deleteTarget = deleteTarget,
                                            exportTarget = exportTarget,
                                            folderPickTarget = folderPickTarget,
                                            renameText = renameText,
                                            viewModel = viewModel,
                                            snackbar = snackbar,
                                            scope = scope,
                                        )
                                    }
                                }
                            }
                        },
                    )
                }
            }
        }
    }

    // renameText is shared with ListMenuItems, and this dialog edits it. Rename stays disabled
    // while the text is blank, and the new name goes to the view model before the dialog closes.
    renameTarget.value?.let { list ->
        AlertDialog(
            onDismissRequest = { renameTarget.value = null },
            title = { Text("Rename list") },
            text = {
                OutlinedTextField(value = renameText.value, onValueChange = { renameText.value = it }, singleLine = true)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.rename(list, renameText.value)
                        renameTarget.value = null
                    },
                    enabled = renameText.value.isNotBlank(),
                ) { Text("Rename") }
            },
            dismissButton = { TextButton(onClick = { renameTarget.value = null }) { Text("Cancel") } },
        )
    }

    // Deleting removes only the saved list, as the dialog text tells the user.
    deleteTarget.value?.let { list ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = { Text("Delete list?") },
            text = { Text("\"${list.name}\" will be removed. Downloaded files stay.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(list)
                    deleteTarget.value = null
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget.value = null }) { Text("Cancel") } },
        )
    }
}
