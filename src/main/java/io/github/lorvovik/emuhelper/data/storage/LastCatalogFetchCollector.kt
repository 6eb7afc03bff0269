/*
 * Converts each settings snapshot to the last catalog fetch time as a Long and forwards it, so a
 * consumer comparing it with a clock sees 0 until a time is first stored.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LastCatalogFetchCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0L; every Preferences update re-emits, even when
        // unchanged.
        downstream.emit(value[SettingsStore.KEY_LAST_CATALOG_FETCH] ?: 0L)
    }
}
