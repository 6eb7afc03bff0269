/*
 * Forwards the KEY_CONCURRENCY integer from each Preferences snapshot to the wrapped collector,
 * emitting 2 whenever the key is unset.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ConcurrencyCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_CONCURRENCY] ?: 2)
    }
}
