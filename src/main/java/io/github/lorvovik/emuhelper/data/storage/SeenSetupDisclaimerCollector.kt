/*
 * Emits the KEY_SEEN_SETUP_DISCLAIMER flag for each Preferences snapshot, so an absent key reads
 * as false, the same as an explicit false.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeenSetupDisclaimerCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.KEY_SEEN_SETUP_DISCLAIMER] ?: false)
    }
}
