/*
 * Presents the favourite-console setting as a cold Flow<Set<String>>. Each collection forwards
 * settings snapshots through a FavoriteConsolesCollector to the caller's collector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteConsolesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each collect call wraps the downstream in its own collector; this flow itself holds no
        // state.
        upstream.collect(FavoriteConsolesCollector(collector))
    }
}
