/*
 * Maps each Preferences snapshot to the last consoles string set and forwards it downstream.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastConsolesCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val lastConsoles = value[SettingsStore.KEY_LAST_CONSOLES]
        // A missing key yields an empty set, so downstream never receives null.
        collector.emit(lastConsoles ?: emptySet())
    }
}
