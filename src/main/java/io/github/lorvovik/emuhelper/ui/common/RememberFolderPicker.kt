/*
 * Gives a remembered launcher for the system folder picker. It persists the granted read and write
 * access before handing the chosen folder on.
 */
package io.github.lorvovik.emuhelper.ui.common

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/** A folder picker; a picked folder keeps read/write access across restarts, then goes to [onPicked]. */
@Composable
fun rememberFolderPicker(onPicked: (Uri) -> Unit): ManagedActivityResultLauncher<Uri?, Uri?> {
    val context = LocalContext.current
    // Cancelling the picker returns null, which calls nothing.
    return rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // The grant is made persistable before onPicked runs. Without it, access to the stored
            // Uri ends with the process, and the Uri fails after a restart.
            context.contentResolver.takePersistableUriPermission(
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
            onPicked(uri)
        }
    }
}
