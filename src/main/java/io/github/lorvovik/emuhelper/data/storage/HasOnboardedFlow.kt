/*
 * Exposes the has-onboarded flag as a cold Flow<Boolean> that emits once per settings snapshot,
 * including snapshots in which only other keys changed.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasOnboardedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Upstream waits while each emitted Boolean is handled, since emit suspends in order.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HasOnboardedCollector(collector))
    }
}
