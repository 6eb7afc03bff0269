/*
 * Keeps a browse session's data in one app-wide singleton of mutable flows that separate view
 * models read and write. Scanning fills scannedFiles and scanState, and the picker records
 * selections per console. stage() feeds the preview, and the preview's confirmed list and extract
 * flag reach the download queue through pendingDownloads and pendingExtract.
 */
package io.github.lorvovik.emuhelper.ui.browse

import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.data.model.ScanCategory
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The shared state of a browse session. The search route, the picker and the download screens each
 * get their own view model, so scan results, selections and staged games live here.
 */
@Singleton
class ScanStateHolder @Inject constructor() {
    /** Console key -> scanned files. */
    val scannedFiles = MutableStateFlow<Map<String, List<GameFile>>>(emptyMap())
    /** Console key -> selected GameFile.filename values. */
    val selectedGames = MutableStateFlow<Map<String, Set<String>>>(emptyMap())
    /**
     * Scan progress counters, held as one BrowseUiState value so they change together.
     */
    val scanState = MutableStateFlow(BrowseUiState())
    /**
     * The scan categories recorded as mirrored for this session, as a set so each appears once.
     */
    val mirrored = MutableStateFlow<Set<ScanCategory>>(emptySet())
    /** Games for save_list / download_preview. */
    val staged = MutableStateFlow<List<CuratedGame>>(emptyList())
    /** The backup folder of the saved list the staged games came from, if it has one. */
    @Volatile var stagedFolder: String? = null
        /**
         * Only stage() writes the folder, so it always changes together with staged.
         */
        private set
    /** Confirmed by the preview, taken by DownloadViewModel. */
    val pendingDownloads = MutableStateFlow<List<CuratedGame>>(emptyList())
    /**
     * Set by the preview alongside pendingDownloads and read when those games are enqueued.
     * Volatile so a write on one thread is seen by a reader on another.
     */
    @Volatile var pendingExtract: Boolean = false

    /** Stages [games] for save_list / download_preview; [folder] is a saved list's backup folder. */
    fun stage(games: List<CuratedGame>, folder: String? = null) {
        // The list is replaced whole, so collectors of staged see the new value. A call without a
        // folder resets stagedFolder to null rather than keeping the previous one.
        staged.value = games
        stagedFolder = folder
    }
}

/**
 * One scan's progress: completedSources / totalSources gives the bar fraction, and scanComplete is
 * the end signal a waiting screen watches for.
 */
data class BrowseUiState(
    val isScanning: Boolean = false,
    val scanComplete: Boolean = false,
    val totalSources: Int = 0,
    val completedSources: Int = 0,
    val totalFiles: Int = 0,
)
