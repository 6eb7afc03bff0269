/*
 * Forwards the Long stored under KEY_LAST_UPDATE_CHECK from each Preferences snapshot.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastUpdateCheckCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val lastUpdateCheck = value[SettingsStore.KEY_LAST_UPDATE_CHECK]
        // Unset key emits 0L, which downstream cannot tell apart from a stored zero.
        collector.emit(lastUpdateCheck ?: 0L)
    }
}
