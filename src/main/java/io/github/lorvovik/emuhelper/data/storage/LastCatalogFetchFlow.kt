/*
 * Exposes the last catalog fetch time as a cold Flow<Long>. Each collection runs settings
 * snapshots through a LastCatalogFetchCollector into the caller's collector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastCatalogFetchFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    /**
     * Emits one Long per upstream emission, with no removal of repeated values.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastCatalogFetchCollector(collector))
    }
}
