/*
 * Builds the items of the home screen's dropdown menu. Every item's click handler first closes the
 * menu by setting menuOpen to false, then does its action: it calls a navigation callback,
 * launches the folder picker, or sets state the caller owns to show a dialog. The add-URL item
 * resets that dialog's text, error and loading state before showing it. One account item changes
 * between logout and sign-in according to ui.loggedIn. Handlers are remembered, keyed on the
 * callback they wrap, so a new lambda is built only when that callback changes.
 */
package io.github.lorvovik.emuhelper.ui.home

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
fun ColumnScope.HomeDropdownMenuContent(
    onOpenDownloads: () -> Unit,
    onLibrary: () -> Unit,
    onSearchArchive: () -> Unit,
    onSignIn: () -> Unit,
    folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    onEmulatorSetup: () -> Unit,
    onAbout: () -> Unit,
    menuOpen: MutableState<Boolean>,
    addUrlText: MutableState<String>,
    addUrlError: MutableState<String?>,
    addUrlLoading: MutableState<Boolean>,
    showAddUrlDialog: MutableState<Boolean>,
    ui: State<HomeViewModel.HomeUi>,
    showLogoutConfirm: MutableState<Boolean>
) {
    // Keyed on onOpenDownloads so a new callback from the caller replaces the stale one; the same
    // pattern repeats for each callback-backed item below.
    val handleOpenDownloads = remember(onOpenDownloads) {
        {
            menuOpen.value = false
            onOpenDownloads()
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.downloadsLabel,
        onClick = handleOpenDownloads,
        leadingIcon = HomeMenuSlots.downloadsIcon
    )
    val handleLibrary = remember(onLibrary) {
        {
            menuOpen.value = false
            onLibrary()
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.libraryLabel,
        onClick = handleLibrary,
        leadingIcon = HomeMenuSlots.libraryIcon)
    // Has no key, so the lambda keeps the state holders it captured in the first composition for
    // as long as it stays remembered.
    val handleAddUrlMenu = remember {
        {
            menuOpen.value = false
            // Clears any leftover input, error and spinner from an earlier use so the dialog opens
            // fresh each time.
            addUrlText.value = ""
            addUrlError.value = ""
            addUrlLoading.value = false
            showAddUrlDialog.value = true
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.addUrlLabel,
        onClick = handleAddUrlMenu,
        leadingIcon = HomeMenuSlots.addUrlIcon)
    val handleSearchArchive = remember(onSearchArchive) {
        {
            menuOpen.value = false
            onSearchArchive()
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.searchArchiveLabel,
        onClick = handleSearchArchive,
        leadingIcon = HomeMenuSlots.searchArchiveIcon
    )
    // Reading ui.value here makes this composable recompose when the login flag changes, swapping
    // the logout item for sign-in and back.
    if (ui.value.loggedIn) {
        val handleLogout = remember {
            {
                menuOpen.value = false
                // Only asks for confirmation; the actual logout is left to whoever watches
                // showLogoutConfirm.
                showLogoutConfirm.value = true
            }
        }
        DropdownMenuItem(
            text = HomeMenuSlots.logoutLabel,
            onClick = handleLogout,
            leadingIcon = HomeMenuSlots.logoutIcon
        )
    } else {
        val handleSignIn = remember(onSignIn) {
            {
                menuOpen.value = false
                onSignIn()
            }
        }
        DropdownMenuItem(
            text = HomeMenuSlots.signInLabel,
            onClick = handleSignIn,
            leadingIcon = HomeMenuSlots.signInIcon
        )
    }
    val handlePickFolder = remember(folderPicker) {
        {
            menuOpen.value = false
            // Passes null as the picker's input, so no starting folder is suggested; the chosen
            // folder's Uri goes to the callback the caller registered with the launcher.
            folderPicker.launch(null)
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.pickFolderLabel,
        onClick = handlePickFolder,
        leadingIcon = HomeMenuSlots.pickFolderIcon
    )
    val handleEmulatorSetup = remember(onEmulatorSetup) {
        {
            menuOpen.value = false
            onEmulatorSetup()
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.emulatorSetupLabel,
        onClick = handleEmulatorSetup,
        leadingIcon = HomeMenuSlots.emulatorSetupIcon
    )
    val handleAbout = remember(onAbout) {
        {
            menuOpen.value = false
            onAbout()
        }
    }
    DropdownMenuItem(
        text = HomeMenuSlots.aboutLabel,
        onClick = handleAbout,
        leadingIcon = HomeMenuSlots.aboutIcon
    )
}
