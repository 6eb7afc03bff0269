/*
 * Saves the download folder Uri in its string form, or removes the key entirely when the Uri is
 * null.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri
import androidx.datastore.preferences.core.MutablePreferences

fun setDownloadFolder(preferences: MutablePreferences, uri: Uri?) {
    if (uri != null) preferences[SettingsStore.KEY_DOWNLOAD_FOLDER] = uri.toString()
    else preferences.remove(SettingsStore.KEY_DOWNLOAD_FOLDER)
}
