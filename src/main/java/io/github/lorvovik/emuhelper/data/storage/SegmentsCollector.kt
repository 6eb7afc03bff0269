/*
 * Forwards the KEY_SEGMENTS integer from each Preferences snapshot to the wrapped collector,
 * emitting 16 when the key is missing.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SegmentsCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_SEGMENTS] ?: 16)
    }
}
