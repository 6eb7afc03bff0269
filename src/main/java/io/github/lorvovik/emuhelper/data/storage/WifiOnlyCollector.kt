/*
 * Forwards the KEY_WIFI_ONLY Boolean from each Preferences snapshot to the wrapped collector,
 * emitting false when the key is unset.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WifiOnlyCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_WIFI_ONLY] ?: false)
    }
}
