/*
 * Runs the browse session's scan and selection logic, while all of the state lives in a shared
 * holder so that other screens see the same scanned files, selections and progress. startScan fans
 * the catalog links out over coroutines, four at a time, and each merges its files per console and
 * bumps the progress counters. loadIdentifierIntoPicker instead replaces the whole session with
 * one archive item. Selection is a map from console key to a set of filenames, edited through
 * atomic update calls.
 */
package io.github.lorvovik.emuhelper.ui.browse

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.data.model.ScanCategory
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Scan, selection and hand-off of a browse session; the state itself lives in [ScanStateHolder]. */
@HiltViewModel
class BrowseViewModel @Inject constructor(
    application: Application,
    private val source: RemoteSource,
    private val stateHolder: ScanStateHolder,
    historyStore: HistoryStore,
) : ViewModel() {

    val scannedFiles: StateFlow<Map<String, List<GameFile>>> = stateHolder.scannedFiles.asStateFlow()
    val selectedGames: StateFlow<Map<String, Set<String>>> = stateHolder.selectedGames.asStateFlow()
    val uiState: StateFlow<BrowseUiState> = stateHolder.scanState.asStateFlow()

    /** Base names of the files the history records as downloaded. */
    val downloadedFilenames: StateFlow<Set<String>> = historyStore.entries
        .map { list ->
            list.filter { it.status == DownloadStatus.DONE.name }
                .map { it.filename.substringAfterLast('/') }
                .toSet()
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /**
     * Set by the first startScan and never cleared, so later startScan calls return early, even
     * after cancelScan.
     */
    private var scanJob: Job? = null

    fun selectAll(console: String, files: List<GameFile>) {
        // Merges into the console's existing set, so files already selected stay selected and
        // duplicates collapse.
        stateHolder.selectedGames.update { it + (console to (it[console].orEmpty() + files.map { f -> f.filename })) }
    }

    fun selectNone(console: String) {
        // Drops the console's key entirely instead of leaving an empty set.
        stateHolder.selectedGames.update { it - console }
    }

    fun toggle(console: String, filename: String) {
        stateHolder.selectedGames.update {
            val set = it[console].orEmpty()
            // Flips membership: for example, {a.zip} toggled with a.zip gives {}, and the console
            // keeps that empty set.
            it + (console to (if (filename in set) set - filename else set + filename))
        }
    }

    /** The download preview takes the staged games; it queues them once confirmed. */
    fun stageForDownload(games: List<CuratedGame>) = stateHolder.stage(games)

    fun stageForSaving(games: List<CuratedGame>) = stateHolder.stage(games)

    fun isMirrored(category: ScanCategory): Boolean = category in stateHolder.mirrored.value

    fun removeMirroredCategory(category: ScanCategory) {
        stateHolder.mirrored.update { it - category }
    }

    /** Loads one archive item (add-by-URL, search result) as the picker's only console. */
    fun loadIdentifierIntoPicker(identifier: String, title: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            val files = try {
                source.itemFiles(identifier)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e.message ?: "Could not load $title")
                return@launch
            }
            // An empty listing is reported as an error and leaves the session untouched.
            if (files.isEmpty()) {
                onError("No files found in $title")
                return@launch
            }
            // Replaces any earlier scan with this single console, clears the selection and marks
            // the session complete with one source.
            stateHolder.scannedFiles.value = mapOf(Catalog.consoleForIdentifier(identifier) to files)
            stateHolder.selectedGames.value = emptyMap()
            stateHolder.scanState.value = BrowseUiState(
                scanComplete = true, totalSources = 1, completedSources = 1, totalFiles = files.size,
            )
            onSuccess()
        }
    }

    /**
     * Lists every catalog link of [consoles], four at a time, merging files per console as each
     * source completes. A failing source is counted and skipped. Runs once per view model.
     */
    fun startScan(consoles: Set<String>) {
        if (scanJob != null) return
        val iaLinks = Catalog.IA_LINKS
        // Pairs each console with each of its links; a console without links adds nothing. For
        // example, two consoles with 2 and 3 links give 5 sources.
        val links = consoles.flatMap { c -> iaLinks[c].orEmpty().map { c to it } }
        stateHolder.scannedFiles.value = emptyMap()
        stateHolder.selectedGames.value = emptyMap()
        stateHolder.scanState.value = BrowseUiState(isScanning = true, totalSources = links.size)
        scanJob = viewModelScope.launch {
            // Every link gets a coroutine, but only four of them hold a permit and list at a time.
            val gate = Semaphore(4)
            coroutineScope {
                for ((console, link) in links) launch {
                    // The permit covers only the listing call; the state updates run after it is
                    // released.
                    val files = gate.withPermit {
                        try {
                            source.listLink(link)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Log.w(TAG, "Scan of $link failed", e)
                            // A failed source yields an empty list, so it still counts as
                            // completed but adds no files.
                            emptyList()
                        }
                    }
                    if (files.isNotEmpty()) {
                        // update retries on contention, so parallel sources appending to the same
                        // console don't lose each other's files.
                        stateHolder.scannedFiles.update { it + (console to (it[console].orEmpty() + files)) }
                    }
                    stateHolder.scanState.update {
                        it.copy(completedSources = it.completedSources + 1, totalFiles = it.totalFiles + files.size)
                    }
                }
            }
            // coroutineScope returns only after every source coroutine ends. On cancellation it
            // throws and this line is skipped, which leaves scanComplete false.
            stateHolder.scanState.update { it.copy(isScanning = false, scanComplete = true) }
        }
    }

    fun cancelScan() {
        scanJob?.cancel()
        stateHolder.scanState.update { it.copy(isScanning = false) }
    }

    private companion object {
        const val TAG = "BrowseViewModel"
    }
}
