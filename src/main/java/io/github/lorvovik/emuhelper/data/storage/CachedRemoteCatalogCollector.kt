/*
 * Maps each settings snapshot to the cached remote catalog string and passes it straight to the
 * wrapped collector, suspending until that collector returns.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CachedRemoteCatalogCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits an empty string, so downstream never receives null.
        downstream.emit(value[SettingsStore.KEY_CACHED_REMOTE_CATALOG] ?: "")
    }
}
