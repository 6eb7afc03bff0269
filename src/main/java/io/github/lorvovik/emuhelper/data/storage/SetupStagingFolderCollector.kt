package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits once per preferences snapshot, including repeats of an unchanged folder. A missing key
 * emits null.
 */
public class SetupStagingFolderCollector(private val collector: FlowCollector<Uri?>) : FlowCollector<Preferences> {
   public override suspend fun emit(value: Preferences): Unit {
      val folder: String? = value.get(SettingsStore.KEY_SETUP_STAGING_FOLDER);
      val uri: Uri? = if (folder != null) Uri.parse(folder) else null;
      this.collector.emit(uri);
   }
}
