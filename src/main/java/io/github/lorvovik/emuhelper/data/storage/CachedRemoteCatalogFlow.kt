/*
 * Exposes the cached remote catalog setting as a cold Flow<String>. It collects settings snapshots
 * through a CachedRemoteCatalogCollector, which forwards one string per snapshot.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CachedRemoteCatalogFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    /**
     * Each collect subscribes upstream anew; cancelling the collector stops the upstream
     * collection.
     */
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(CachedRemoteCatalogCollector(collector))
    }
}
