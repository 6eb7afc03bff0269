/*
 * Saves the staging folder Uri as its string form under KEY_SETUP_STAGING_FOLDER in a preferences
 * edit.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri
import androidx.datastore.preferences.core.MutablePreferences

internal class SetSetupStagingFolderEdit(private val uri: Uri?) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        if (uri != null) {
            prefs[SettingsStore.KEY_SETUP_STAGING_FOLDER] = uri.toString()
        } else {
            // A null Uri removes the key, so readers of it see no folder.
            prefs.remove(SettingsStore.KEY_SETUP_STAGING_FOLDER)
        }
    }
}
