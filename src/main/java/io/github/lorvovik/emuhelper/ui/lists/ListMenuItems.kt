/*
 * Builds the per-list dropdown entries; every click first closes the menu through `menuOpen`, then
 * either stores the list in one of the shared target states or acts on it directly. Rename, folder
 * pick, export and delete record the list in their own `MutableState`, while revert calls the view
 * model at once and reports through the snackbar.
 */
package io.github.lorvovik.emuhelper.ui.lists

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import io.github.lorvovik.emuhelper.data.model.GameList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The dropdown menu items shown for a single list: rename, pick a backup folder,
 * revert to the default folder (only when a custom folder is set), export and delete.
 */
@Composable
internal fun ColumnScope.ListMenuItems(
    list: GameList,
    exporter: ManagedActivityResultLauncher<String, Uri?>,
    folderPicker: ActivityResultLauncher<Uri?>,
    menuOpen: MutableState<Boolean>,
    renameTarget: MutableState<GameList?>,
    deleteTarget: MutableState<GameList?>,
    exportTarget: MutableState<GameList?>,
    folderPickTarget: MutableState<GameList?>,
    renameText: MutableState<String>,
    viewModel: ListViewModel,
    snackbar: SnackbarHostState,
    scope: CoroutineScope,
) {
    // The current name is copied into `renameText` before `renameTarget` is set, so the rename
    // text starts as the existing name.
    DropdownMenuItem(
        text = { Text("Rename") },
        onClick = {
            menuOpen.value = false
            renameText.value = list.name
            renameTarget.value = list
        },
        leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
    )
    // The target is stored before `launch(null)`, so the chosen list is already recorded when the
    // picker opens; `null` is the launcher's input.
    DropdownMenuItem(
        text = { Text("Backup folder") },
        onClick = {
            menuOpen.value = false
            folderPickTarget.value = list
            folderPicker.launch(null)
        },
        leadingIcon = { Icon(Icons.Outlined.FolderOpen, contentDescription = null) },
    )
    // A list without a custom folder gets four entries; one with `customFolderUri` set gets five.
    if (list.customFolderUri != null) {
        DropdownMenuItem(
            text = { Text("Revert to default folder") },
            onClick = {
                menuOpen.value = false
                viewModel.clearCustomFolder(list)
                scope.launch {
                    // `showSnackbar` suspends, so it runs in `scope` after `clearCustomFolder` has
                    // been called.
                    showRevertedSnackbar(snackbar, list)
                }
            },
            leadingIcon = { Icon(Icons.Outlined.Restore, contentDescription = null) },
        )
    }
    // `exportTarget` is set first, then the name from `buildExportFileName(list)` is passed as the
    // launcher's input.
    DropdownMenuItem(
        text = { Text("Export as .txt") },
        onClick = {
            menuOpen.value = false
            exportTarget.value = list
            exporter.launch(buildExportFileName(list))
        },
        leadingIcon = { Icon(Icons.Outlined.FileDownload, contentDescription = null) },
    )
    // This only records the list in `deleteTarget`; nothing is deleted here.
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = {
            menuOpen.value = false
            deleteTarget.value = list
        },
        leadingIcon = { Icon(Icons.Outlined.Delete, contentDescription = null) },
    )
}
