/*
 * Maps upstream Preferences to the Wi-Fi-only flag through WifiOnlyCollector, so cancellation and
 * upstream errors pass through unchanged to the caller.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WifiOnlyFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WifiOnlyCollector(collector))
    }
}
