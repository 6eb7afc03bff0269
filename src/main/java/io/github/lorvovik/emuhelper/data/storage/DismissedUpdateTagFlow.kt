/*
 * Exposes a Preferences flow as a String flow; each collect call subscribes upstream anew, routing
 * every snapshot through DismissedUpdateTagCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DismissedUpdateTagFlow(private val flow: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) = flow.collect(DismissedUpdateTagCollector(collector))
}
