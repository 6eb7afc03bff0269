/*
 * Exposes a Preferences flow as a Set<String> flow; every collect call subscribes upstream through
 * a fresh LastConsolesCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastConsolesFlow(private val flow: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) = flow.collect(LastConsolesCollector(collector))
}
