/*
 * Forwards the KEY_EXTRACT Boolean from each Preferences snapshot to the wrapped collector,
 * emitting false when the key was never written.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExtractCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_EXTRACT] ?: false)
    }
}
