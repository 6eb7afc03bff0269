/*
 * Forwards the Long stored under KEY_LAST_UPDATE_NAG from each Preferences snapshot.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastUpdateNagCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val lastUpdateNag = value[SettingsStore.KEY_LAST_UPDATE_NAG]
        // Unset key emits 0L, indistinguishable downstream from a stored zero.
        collector.emit(lastUpdateNag ?: 0L)
    }
}
