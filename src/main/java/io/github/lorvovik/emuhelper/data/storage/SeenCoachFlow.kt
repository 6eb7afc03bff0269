/*
 * A public cold Flow<Boolean> for the seen-coach flag. It is built on the settings snapshot flow,
 * and SeenCoachCollector converts each snapshot into one Boolean.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeenCoachFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Cold flow: every collect starts a new upstream subscription and a new wrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SeenCoachCollector(collector))
    }
}
