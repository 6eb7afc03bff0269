/*
 * A cold Flow<Boolean> for the seen-setup-disclaimer flag; each collection passes settings
 * snapshots through a SeenSetupDisclaimerCollector to the caller.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeenSetupDisclaimerFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(SeenSetupDisclaimerCollector(collector))
}
