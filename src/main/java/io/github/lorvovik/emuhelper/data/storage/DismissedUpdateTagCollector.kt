/*
 * Turns each Preferences snapshot into the stored dismissed update tag and forwards it to the
 * wrapped collector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DismissedUpdateTagCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val dismissedUpdateTag = value[SettingsStore.KEY_DISMISSED_UPDATE_TAG]
        // An unset key becomes an empty string.
        collector.emit(dismissedUpdateTag ?: "")
    }
}
