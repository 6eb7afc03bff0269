/*
 * Builds the home screen: cards for an offered update, the one-time community prompt and
 * unfinished downloads, then buttons into browsing, instant download and saved lists. Dialog and
 * menu visibility live in remembered MutableState values created here and handed to
 * TopAppBarActions, while the dialogs themselves are drawn after the scaffold. HomeViewModel
 * supplies the combined HomeUi and handles sign-out, updates and the folder choice. The "Add from
 * URL" dialog loads an item through BrowseViewModel and then navigates to the picker.
 */
package io.github.lorvovik.emuhelper.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CreateNewFolder
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.browse.BrowseViewModel
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.rememberFolderPicker

private val ITEM_URL = Regex("""archive\.org/(?:details|download)/([^/?#\s]+)""")
/**
 * Whole-string pattern for a bare identifier: letters, digits, '.', '_' and '-', at least one
 * character.
 */
private val IDENTIFIER = Regex("""[A-Za-z0-9._-]+""")

/** The archive item named by an address (`…/details/<id>…`, `…/download/<id>…`) or a bare identifier; null if neither. */
private fun parseItemIdentifier(text: String): String? {
    // Trimming lets a pasted value with surrounding spaces still match the whole-string identifier
    // pattern.
    val t = text.trim()
    // An address takes precedence over the bare form. "  my-item.v2 " gives "my-item.v2", while
    // "two words" and "" both give null because neither holds an address or matches the pattern.
    return ITEM_URL.find(t)?.groupValues?.get(1) ?: t.takeIf { IDENTIFIER.matches(it) }
}

@Composable
fun HomeScreen(
    onBrowse: () -> Unit,
    onInstant: () -> Unit,
    onLists: () -> Unit,
    onOpenDownloads: () -> Unit,
    onLibrary: () -> Unit,
    onSearchArchive: () -> Unit,
    onSignIn: () -> Unit,
    onEmulatorSetup: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    onOpenPicker: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Held as State so the same object can be passed to TopAppBarActions; readers here take
    // ui.value.
    val ui = viewModel.ui.collectAsState()
    // Only the Add from URL flow uses this view model.
    val browseVm: BrowseViewModel = hiltViewModel()

    // These flags and texts are remembered here rather than inside the dialogs so the top-bar
    // menu, which receives them, can open a dialog and reset its text and error.
    val menuOpen = remember { mutableStateOf(false) }
    val addUrlText = remember { mutableStateOf("") }
    val addUrlError = remember { mutableStateOf<String?>(null) }
    val addUrlLoading = remember { mutableStateOf(false) }
    val showAddUrlDialog = remember { mutableStateOf(false) }
    val showLogoutConfirm = remember { mutableStateOf(false) }
    val showUpdateDialog = remember { mutableStateOf(false) }

    // The chosen folder goes to HomeViewModel.setDownloadFolder, which stores it in settings.
    val folderPicker = rememberFolderPicker(viewModel::setDownloadFolder)

    ColumnScaffold("EmuHelper", null, actions = {
        TopAppBarActions(
            onOpenDownloads = onOpenDownloads,
            onLibrary = onLibrary,
            onSearchArchive = onSearchArchive,
            onSignIn = onSignIn,
            folderPicker = folderPicker,
            onEmulatorSetup = onEmulatorSetup,
            onSettings = onSettings,
            onAbout = onAbout,
            menuOpen = menuOpen,
            addUrlText = addUrlText,
            addUrlError = addUrlError,
            addUrlLoading = addUrlLoading,
            showAddUrlDialog = showAddUrlDialog,
            ui = ui,
            showLogoutConfirm = showLogoutConfirm,
        )
    }) {
        // Read once per pass of the content so every card below sees the same HomeUi snapshot.
        val state = ui.value
        state.update?.let { info ->
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
                UpdateCardContent(viewModel, info, showUpdateDialog)
            }
        }
        // OK stores the seen flag; the ui flow then emits showCommunityPrompt = false and the card
        // disappears.
        if (state.showCommunityPrompt) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(Dimens.cardPadding)) {
                    Text("Welcome", style = MaterialTheme.typography.titleSmall)
                    Text("Questions, tips and feedback are welcome in the app's community.")
                    TextButton(onClick = { viewModel.dismissCommunityPrompt() }) { Text("OK") }
                }
            }
        }
        // Counts only tasks in an unfinished status, so a queue holding only other statuses hides
        // the card. Tapping the card opens the downloads screen.
        if (state.queued > 0) {
            Card(onClick = onOpenDownloads, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(Dimens.cardPadding)) {
                    Text("Resume downloads", style = MaterialTheme.typography.titleSmall)
                    Text("${state.queued} not finished yet")
                }
            }
        }
        Button(onClick = onBrowse, modifier = Modifier.fillMaxWidth()) { Text("Browse consoles") }
        OutlinedButton(onClick = onInstant, modifier = Modifier.fillMaxWidth()) { Text("Instant download") }
        OutlinedButton(onClick = onLists, modifier = Modifier.fillMaxWidth()) { Text("Saved lists (${state.lists})") }
        // account is null when signed out, which hides this line.
        state.account?.let { Text("Signed in as $it", style = MaterialTheme.typography.bodySmall) }
    }

    if (showAddUrlDialog.value) {
        AddUrlDialog(addUrlText, addUrlError, addUrlLoading, onDismiss = { showAddUrlDialog.value = false }) { id ->
            addUrlLoading.value = true
            // The first callback closes the dialog and opens the picker only while the dialog is
            // still showing. The second keeps the dialog open and shows the message under the
            // field. Both clear the loading flag, which re-enables Open.
            browseVm.loadIdentifierIntoPicker(
                id,
                id,
                {
                    addUrlLoading.value = false
                    // Cancelled while loading: stay on home.
                    if (showAddUrlDialog.value) {
                        showAddUrlDialog.value = false
                        onOpenPicker()
                    }
                },
                { message: String ->
                    addUrlLoading.value = false
                    addUrlError.value = message
                },
            )
        }
    }

    // Sign-out runs only from this confirmation; Cancel or an outside tap just hides the dialog.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = { showLogoutConfirm.value = false },
            title = { Text("Sign out?") },
            text = { Text("Items that need an account cannot be downloaded until you sign in again.") },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutConfirm.value = false
                    viewModel.logout()
                }) { Text("Sign out") }
            },
            dismissButton = { TextButton(onClick = { showLogoutConfirm.value = false }) { Text("Cancel") } },
        )
    }

    val offered = ui.value.update
    // The dialog needs both the flag and a current offer. When remindLater or dismissUpdate clears
    // the offer, the dialog vanishes even with the flag still set. Install closes the dialog but
    // leaves the card in place.
    if (showUpdateDialog.value && offered != null) {
        AlertDialog(
            onDismissRequest = { showUpdateDialog.value = false },
            title = { Text("Update ${offered.latestTag}") },
            text = { Text(offered.notes.ifBlank { "A new version is available." }) },
            confirmButton = {
                TextButton(onClick = {
                    showUpdateDialog.value = false
                    viewModel.installUpdate(offered)
                }) { Text("Install") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showUpdateDialog.value = false
                    viewModel.remindLater()
                }) { Text("Later") }
            },
        )
    }
}

/** Asks for an archive address or identifier; a blank error counts as none (the menu resets it to ""). */
@Composable
private fun AddUrlDialog(
    text: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onLoad: (String) -> Unit,
) {
    // Remembered so the same requester stays attached to the field across recompositions.
    val focus = remember { FocusRequester() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add from URL") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.itemGap)) {
                // Any edit clears the error, so an old message never sits under new text.
                TextField(
                    value = text.value,
                    onValueChange = { text.value = it; error.value = null },
                    label = { Text("Archive address or identifier") },
                    singleLine = true,
                    isError = !error.value.isNullOrBlank(),
                    modifier = Modifier.fillMaxWidth().focusRequester(focus),
                )
                // Runs once the field is composed, so the requester is attached.
                LaunchedEffect(Unit) { requestFocusAfterLaunch(focus) }
                // Null and blank errors both show nothing, matching isError above.
                error.value?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Shown while the item loads; Open is disabled for that time.
                if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(enabled = !loading.value, onClick = {
                val id = parseItemIdentifier(text.value)
                when {
                    // Blank text is checked first only to give it its own message.
                    // parseItemIdentifier would return null for it too, since the identifier
                    // pattern needs at least one character.
                    text.value.isBlank() -> error.value = "Enter an archive address"
                    id == null -> error.value = "Not an archive item address"
                    else -> onLoad(id)
                }
            }) { Text("Open") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Labels and icons of the home menu (read by [HomeDropdownMenuContent]). */
object HomeMenuSlots {
    /**
     * The icons carry no content description; each is shown beside its text label.
     */
    val downloadsLabel: @Composable () -> Unit = { Text("Downloads") }
    val downloadsIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Download, contentDescription = null) }
    val libraryLabel: @Composable () -> Unit = { Text("Library") }
    val libraryIcon: @Composable () -> Unit = { Icon(Icons.Outlined.VideoLibrary, contentDescription = null) }
    val addUrlLabel: @Composable () -> Unit = { Text("Add from URL") }
    val addUrlIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Link, contentDescription = null) }
    val searchArchiveLabel: @Composable () -> Unit = { Text("Search archive") }
    val searchArchiveIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Search, contentDescription = null) }
    val logoutLabel: @Composable () -> Unit = { Text("Sign out") }
    val logoutIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.Logout, contentDescription = null) }
    val signInLabel: @Composable () -> Unit = { Text("Sign in") }
    val signInIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.Login, contentDescription = null) }
    val pickFolderLabel: @Composable () -> Unit = { Text("Download folder") }
    val pickFolderIcon: @Composable () -> Unit = { Icon(Icons.Outlined.CreateNewFolder, contentDescription = null) }
    val emulatorSetupLabel: @Composable () -> Unit = { Text("Emulator setup") }
    val emulatorSetupIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Build, contentDescription = null) }
    val aboutLabel: @Composable () -> Unit = { Text("About") }
    val aboutIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Info, contentDescription = null) }
}
