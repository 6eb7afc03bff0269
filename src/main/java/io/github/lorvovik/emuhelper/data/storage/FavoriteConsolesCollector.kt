/*
 * Maps each Preferences snapshot to the favorite consoles string set and forwards it downstream.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FavoriteConsolesCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val favoriteConsoles = value[SettingsStore.KEY_FAVORITE_CONSOLES]
        // A missing key yields an empty set, so downstream never receives null.
        collector.emit(favoriteConsoles ?: emptySet())
    }
}
