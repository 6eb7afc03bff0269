/*
 * Exposes KEY_ADAPTIVE_ENGINE as a Flow<Boolean>, with every collect re-collecting upstream
 * through AdaptiveEngineCollector, so changes to other keys repeat the same value.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdaptiveEngineFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(AdaptiveEngineCollector(collector))
    }
}
