/*
 * Exposes a Preferences flow as a Boolean flow; each collect call subscribes upstream through a
 * fresh SeenSearchDisclaimerCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeenSearchDisclaimerFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(SeenSearchDisclaimerCollector(collector))
}
