/*
 * Forwards the Boolean stored under KEY_SEEN_SEARCH_DISCLAIMER from each Preferences snapshot.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeenSearchDisclaimerCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val seenSearchDisclaimer = value[SettingsStore.KEY_SEEN_SEARCH_DISCLAIMER]
        // A missing key reads as false, so the disclaimer counts as unseen until a value is
        // stored.
        collector.emit(seenSearchDisclaimer ?: false)
    }
}
