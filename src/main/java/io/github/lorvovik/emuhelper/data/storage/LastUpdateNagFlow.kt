/*
 * Exposes a Preferences flow as a Long flow; every collect call subscribes upstream through a
 * fresh LastUpdateNagCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastUpdateNagFlow(private val flow: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) = flow.collect(LastUpdateNagCollector(collector))
}
