/*
 * Renders the home screen's top-bar actions: a settings icon that calls onSettings directly, and
 * an overflow icon that opens a dropdown menu. The menu's expanded state lives in the caller-owned
 * menuOpen. The overflow button sets it to true and dismissal sets it to false. The menu body,
 * every remaining callback, the add-URL and logout dialog state holders and the ui state go
 * unchanged to HomeDropdownMenuContent.
 */
package io.github.lorvovik.emuhelper.ui.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * The RowScope receiver places both icons side by side in the caller's row. All state is hoisted,
 * so the caller owns the menu and dialog flags.
 */
@Composable
internal fun RowScope.TopAppBarActions(
    onOpenDownloads: () -> Unit,
    onLibrary: () -> Unit,
    onSearchArchive: () -> Unit,
    onSignIn: () -> Unit,
    folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    onEmulatorSetup: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    menuOpen: MutableState<Boolean>,
    addUrlText: MutableState<String>,
    addUrlError: MutableState<String?>,
    addUrlLoading: MutableState<Boolean>,
    showAddUrlDialog: MutableState<Boolean>,
    ui: State<HomeViewModel.HomeUi>,
    showLogoutConfirm: MutableState<Boolean>,
) {
    // Direct top-bar icon for settings.
    IconButton(onClick = onSettings) {
        Icon(Icons.Filled.Settings, contentDescription = "Settings")
    }
    // Overflow for the rest.
    IconButton(onClick = { menuOpen.value = true }) {
        Icon(Icons.Filled.MoreVert, contentDescription = "More")
    }
    // Visibility is read from menuOpen.value, so the menu recomposes whenever the overflow button
    // or a dismiss request changes it.
    DropdownMenu(
        expanded = menuOpen.value,
        onDismissRequest = { menuOpen.value = false },
    ) {
        // onSettings is not forwarded because settings is reached only through the icon above.
        // menuOpen is passed along so the content shares the same expanded flag.
        HomeDropdownMenuContent(
            onOpenDownloads = onOpenDownloads,
            onLibrary = onLibrary,
            onSearchArchive = onSearchArchive,
            onSignIn = onSignIn,
            folderPicker = folderPicker,
            onEmulatorSetup = onEmulatorSetup,
            onAbout = onAbout,
            menuOpen = menuOpen,
            addUrlText = addUrlText,
            addUrlError = addUrlError,
            addUrlLoading = addUrlLoading,
            showAddUrlDialog = showAddUrlDialog,
            ui = ui,
            showLogoutConfirm = showLogoutConfirm,
        )
    }
}
