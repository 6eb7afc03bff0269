/*
 * Turns a flow of preferences snapshots into a flow of the saved download folder, collecting the
 * upstream again for each collector.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadFolderFlow(private val upstream: Flow<Preferences>) : Flow<Uri?> {
    override suspend fun collect(collector: FlowCollector<Uri?>) {
        upstream.collect(object : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                val folder = value[SettingsStore.KEY_DOWNLOAD_FOLDER]
                // A missing key emits null rather than being skipped, so each snapshot yields one
                // value.
                collector.emit(if (folder != null) Uri.parse(folder) else null)
            }
        })
    }
}
