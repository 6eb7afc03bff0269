/*
 * Gives the history screen the stored download entries and lets it clear them or put one entry
 * back up for download. Entries come straight from HistoryStore, and a re-download is handed to
 * ScanStateHolder as a staged game list.
 */
package io.github.lorvovik.emuhelper.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.storage.HistoryEntry
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val historyStore: HistoryStore,
    settings: SettingsStore,
    private val scanStateHolder: ScanStateHolder,
) : ViewModel() {

    /** Newest first, as the store keeps them. */
    val entries: StateFlow<List<HistoryEntry>> =
        historyStore.entries.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun clear() {
        viewModelScope.launch { historyStore.clear() }
    }

    /** Stages the entry's game for the download preview. */
    fun openRecipe(entry: HistoryEntry) {
        // Rebuilds a one-item CuratedGame list from the stored fields. A blank name falls back to
        // the last path segment of the filename, so "snes/Game (USA).zip" becomes "Game
        // (USA).zip", and region is the fixed value "history".
        scanStateHolder.stage(listOf(
            CuratedGame(
                name = entry.name.ifBlank { entry.filename.substringAfterLast('/') },
                filename = entry.filename,
                size = entry.sizeBytes,
                identifier = entry.identifier,
                region = "history",
                console = entry.console,
                md5 = entry.md5,
            )
        ))
    }
}
