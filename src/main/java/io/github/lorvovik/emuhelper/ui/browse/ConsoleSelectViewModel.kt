/*
 * Supplies the console picker's ordered keys, favourites and last selection from the settings
 * store and the shared catalog, and writes favourite and selection changes back. Creating it also
 * starts a catalog refresh whose result is only logged.
 */
package io.github.lorvovik.emuhelper.ui.browse

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.source.CatalogRepository
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ConsoleSelectViewModel @Inject constructor(
    private val settings: SettingsStore,
    catalogRepository: CatalogRepository,
) : ViewModel() {

    /**
     * Collected eagerly with an empty initial set. The consoles list below reads the same store
     * flow: because sortedBy is stable and false sorts before true, catalog order [a, b, c] with
     * favourite c gives [c, a, b].
     */
    val favorites: StateFlow<Set<String>> =
        settings.favoriteConsoles.stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Console keys in the catalog's display order, favourites first. */
    val consoles: StateFlow<List<String>> =
        combine(Catalog.catalogFlow, settings.favoriteConsoles) { data, favs ->
            data.displayOrder.sortedBy { it !in favs }
        }.stateIn(viewModelScope, SharingStarted.Eagerly, Catalog.DISPLAY_ORDER)

    /**
     * A cold flow read straight from the store; the screen takes only its first value.
     */
    val lastSelected: Flow<Set<String>> = settings.lastConsoles

    init {
        viewModelScope.launch {
            Log.d(TAG, "Catalog refresh: ${catalogRepository.refresh()}")
        }
    }

    fun saveSelectedConsoles(consoles: Set<String>) {
        viewModelScope.launch { settings.setLastSelectedConsoles(consoles) }
    }

    fun toggleFavorite(console: String) {
        viewModelScope.launch { settings.toggleFavoriteConsole(console) }
    }

    private companion object {
        const val TAG = "ConsoleSelect"
    }
}
