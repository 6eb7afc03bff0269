/*
 * Keeps the saved game lists. It offers a sorted view of the store's lists, saves whatever
 * ScanStateHolder has staged as a new list, and applies edits by saving a changed copy or deleting
 * by id. Edits are launched in viewModelScope and report nothing, while saveStaged and exportTo
 * suspend and return a Boolean. buildExportFileName maps "Pokémon: Red" to "Pok_mon_ Red.txt" and
 * a name of only spaces to "list.txt".
 */
package io.github.lorvovik.emuhelper.ui.lists

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameList
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.GameListStore
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** Saved game lists: save the staged games, rename, delete, backup folder, export and fetch. */
@HiltViewModel
class ListViewModel @Inject constructor(
    private val store: GameListStore,
    private val scanState: ScanStateHolder,
    okHttpClient: OkHttpClient,
) : ViewModel() {
    internal val sortMode = MutableStateFlow(ListSortMode.NEWEST)

    /**
     * Eagerly starts collecting right away, so readers get an empty list until the store first
     * emits. After that the lists are sorted again whenever the store or sortMode changes.
     */
    val lists: StateFlow<List<GameList>> = combine(store.lists, sortMode) { lists, mode ->
        when (mode) {
            ListSortMode.NEWEST -> lists.sortedByDescending { it.createdAt }
            // Names are compared in lowercase, so "apple" comes before "Banana". Equal names keep
            // the store's order.
            ListSortMode.NAME -> lists.sortedBy { it.name.lowercase() }
            ListSortMode.LARGEST -> lists.sortedByDescending { list -> list.games.sumOf { it.size } }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val staged: StateFlow<List<CuratedGame>> = scanState.staged

    /** Saves the staged games under [name]; a blank name is refused with false. */
    suspend fun saveStaged(name: String): Boolean {
        if (name.isBlank()) return false
        // Each save gets a fresh random id, so saving twice makes two lists. The name is trimmed,
        // so "  Retro " becomes "Retro", and createdAt drives the NEWEST order.
        store.save(GameList(UUID.randomUUID().toString(), name.trim(), scanState.staged.value, System.currentTimeMillis()))
        return true
    }

    fun rename(list: GameList, name: String) {
        // A blank name is ignored with no feedback, unlike saveStaged, which returns false.
        if (name.isBlank()) return
        // copy keeps the id, games and createdAt, so only the name changes.
        viewModelScope.launch { store.save(list.copy(name = name.trim())) }
    }

    fun delete(list: GameList) {
        viewModelScope.launch { store.delete(list.id) }
    }

    fun clearCustomFolder(list: GameList) {
        viewModelScope.launch { store.save(list.copy(customFolderUri = null)) }
    }

    fun setCustomFolder(list: GameList, uri: Uri) {
        // The folder is stored as the Uri's string form, and fetchNow passes this value on
        // together with the games.
        viewModelScope.launch { store.save(list.copy(customFolderUri = uri.toString())) }
    }

    /** Writes the list as text, one download URL per game; false when the file cannot be written. */
    suspend fun exportTo(list: GameList, uri: Uri, resolver: ContentResolver): Boolean = withContext(Dispatchers.IO) {
        try {
            val out = resolver.openOutputStream(uri) ?: return@withContext false
            // use closes the writer and its stream even when a write throws. Every URL ends in a
            // newline, so an empty list writes an empty file and still returns true.
            out.bufferedWriter().use { writer ->
                list.games.forEach { writer.write(RemoteSource.downloadUrl(it.identifier, it.filename) + "\n") }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** Stages the list's games for the download preview. */
    fun fetchNow(list: GameList) {
        scanState.stage(list.games, list.customFolderUri)
    }
}

/** The suggested file name for a list's export: its name with unsafe characters replaced, plus ".txt". */
fun buildExportFileName(list: GameList): String =
    list.name.replace(Regex("[^A-Za-z0-9._ -]"), "_").trim().ifEmpty { "list" } + ".txt"
