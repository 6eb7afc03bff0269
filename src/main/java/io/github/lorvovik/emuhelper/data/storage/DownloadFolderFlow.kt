package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits once per preferences snapshot and does not filter out repeats, so an unchanged folder
 * emits again. A missing key emits null.
 */
public class DownloadFolderFlow(private val upstream: Flow<Preferences>) : Flow<Uri?> {
   public override suspend fun collect(collector: FlowCollector<Uri?>): Unit {
      this.upstream.collect(object : FlowCollector<Preferences> {
         override suspend fun emit(value: Preferences) {
            val folder: String? = value.get(SettingsStore.KEY_DOWNLOAD_FOLDER);
            val uri: Uri? = if (folder != null) Uri.parse(folder) else null;
            collector.emit(uri);
         }
      });
   }
}
