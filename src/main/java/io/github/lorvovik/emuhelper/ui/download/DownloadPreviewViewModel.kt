/*
 * Prepares the staged games for download: the selected filenames, whether to unpack RAR archives,
 * the free space and a sign-in check. The games flow is the holder's shared staged list.
 * confirmSelection writes the chosen games and extract flag back to ScanStateHolder, where
 * DownloadViewModel takes them. checkNeedsLogin raises signingIn while it asks the remote source
 * about each item. confirmDownloadSelection passes its result to a caller's callback.
 */
package io.github.lorvovik.emuhelper.ui.download

import android.content.Context
import android.os.StatFs
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.AuthStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.di.PersistentCookieJar
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The staged games before they are queued: which ones to fetch, whether to unpack RAR archives,
 * the free space of the download folder and whether the host wants a signed-in account.
 */
@HiltViewModel
class DownloadPreviewViewModel @Inject constructor(
    private val scanState: ScanStateHolder,
    private val source: RemoteSource,
    settings: SettingsStore,
    private val authStore: AuthStore,
    private val cookieJar: PersistentCookieJar,
    @ApplicationContext context: Context,
) : ViewModel() {
    /**
     * This is the holder's own flow, so games staged again later appear here too. The selection
     * below was seeded only once.
     */
    val games: StateFlow<List<CuratedGame>> = scanState.staged

    /** Filenames of the chosen games; everything starts selected. */
    private val _selected = MutableStateFlow(scanState.staged.value.map { it.filename }.toSet())
    /**
     * Seeded from staged at construction, so every game staged then starts chosen.
     */
    val selected: StateFlow<Set<String>> = _selected

    /** Null until known; filled from the extract setting unless the user has chosen first. */
    private val _extractRarChoice = MutableStateFlow<Boolean?>(null)
    /**
     * Null means no choice yet; confirmSelection then treats it as false.
     */
    val extractRarChoice: StateFlow<Boolean?> = _extractRarChoice

    /**
     * Recomputed whenever the list or the selection changes. Eagerly keeps it current before any
     * screen collects it. Example: a selected "Game.RAR" makes it true, since the suffix check
     * ignores case.
     */
    val hasRarSelected: StateFlow<Boolean> = combine(games, _selected) { list, sel ->
        list.any { it.filename in sel && it.filename.endsWith(".rar", ignoreCase = true) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Null until the StatFs read finishes, and stays null if that read throws.
     */
    private val _freeBytes = MutableStateFlow<Long?>(null)
    val freeBytes: StateFlow<Long?> = _freeBytes

    private val _signingIn = MutableStateFlow(false)
    val signingIn: StateFlow<Boolean> = _signingIn

    init {
        viewModelScope.launch {
            val default = settings.extractArchives.first()
            // compareAndSet fills in the setting only while the value is still null, so a
            // setExtractRar made before the setting loads is kept.
            _extractRarChoice.compareAndSet(null, default)
        }
        // A SAF folder has no StatFs; the default root's volume serves as the estimate for both.
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        // Read on the IO dispatcher because StatFs queries the file system. An
        // IllegalArgumentException leaves the value null, which turns the space warning off.
        viewModelScope.launch(Dispatchers.IO) {
            _freeBytes.value = try { StatFs(root.path).availableBytes } catch (e: IllegalArgumentException) { null }
        }
    }

    fun toggle(game: CuratedGame) {
        // The set is replaced, never mutated, so the StateFlow sees a new value and emits.
        _selected.value = if (game.filename in _selected.value) _selected.value - game.filename else _selected.value + game.filename
    }

    fun setAll(games: List<CuratedGame>, selected: Boolean) {
        val names = games.map { it.filename }.toSet()
        // Adding names already present or removing absent ones changes nothing, so this serves
        // both select-all and clear-all for any group of games.
        _selected.value = if (selected) _selected.value + names else _selected.value - names
    }

    fun setExtractRar(value: Boolean) {
        _extractRarChoice.value = value
    }

    private fun selectedGames(): List<CuratedGame> = games.value.filter { it.filename in _selected.value }

    /** Hands the selection to the download screen; returns how many games it holds. */
    fun confirmSelection(): Int {
        val chosen = selectedGames()
        // The extract flag is written before the list, so a reader that sees the new list also
        // finds its matching flag.
        scanState.pendingExtract = _extractRarChoice.value ?: false
        scanState.pendingDownloads.value = chosen
        return chosen.size
    }

    /** True when a selected item is restricted to signed-in accounts and no session is held. */
    suspend fun checkNeedsLogin(): Boolean {
        // signingIn drives the button spinner. The finally block resets it on return, exception or
        // cancellation.
        _signingIn.value = true
        try {
            // A stored login that also holds cookies for archive.org skips the network checks.
            if (authStore.loggedIn.first() && cookieJar.hasCookiesFor("archive.org")) return false
            // Each identifier is queried once, and any() stops at the first that needs a login. A
            // request that throws IOException counts as not needing one.
            return selectedGames().map { it.identifier }.distinct().any { id ->
                try { source.needsLogin(id) } catch (e: IOException) { false }
            }
        } finally {
            _signingIn.value = false
        }
    }
}

/** Checks whether the confirmed selection needs a sign-in first and reports it to [onConfirm]. */
suspend fun confirmDownloadSelection(viewModel: DownloadPreviewViewModel, onConfirm: (Boolean) -> Unit) {
    // The check finishes before onConfirm runs on the calling coroutine.
    onConfirm(viewModel.checkNeedsLogin())
}
