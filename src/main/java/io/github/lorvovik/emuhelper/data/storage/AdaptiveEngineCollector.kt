/*
 * Converts each Preferences snapshot into a Boolean for the wrapped collector, reading
 * KEY_ADAPTIVE_ENGINE and emitting true when the key is absent.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AdaptiveEngineCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_ADAPTIVE_ENGINE] ?: true)
    }
}
