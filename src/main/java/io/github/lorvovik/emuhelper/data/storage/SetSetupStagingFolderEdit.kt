package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSetupStagingFolderEdit(private val uri: Uri?) {
   public suspend operator fun invoke(prefs: MutablePreferences): Unit {
      // A null uri deletes the key instead of storing a string, so readers of the key get null.
      if (uri != null) {
         prefs.set<String>(SettingsStore.KEY_SETUP_STAGING_FOLDER, uri.toString());
      } else {
         prefs.remove<String>(SettingsStore.KEY_SETUP_STAGING_FOLDER);
      }
   }
}
