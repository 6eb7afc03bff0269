/*
 * Reads KEY_SETUP_STAGING_FOLDER from each preferences snapshot it receives and passes it on to
 * the wrapped collector as a parsed Uri, or null when unset.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SetupStagingFolderCollector(private val collector: FlowCollector<Uri?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val folder = value[SettingsStore.KEY_SETUP_STAGING_FOLDER]
        collector.emit(if (folder != null) Uri.parse(folder) else null)
    }
}
