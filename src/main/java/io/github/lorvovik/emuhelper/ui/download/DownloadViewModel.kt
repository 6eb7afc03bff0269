/*
 * Feeds the download screen from DownloadManager and hands it any selection the preview confirmed.
 * Tasks are re-sorted with FilenameComparator on every manager update, and allDone is worked out
 * from that sorted list. Construction either enqueues the pending games and clears them, or
 * restores the saved queue when nothing is pending.
 */
package io.github.lorvovik.emuhelper.ui.download

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.model.DownloadTask
import io.github.lorvovik.emuhelper.data.source.DownloadManager
import io.github.lorvovik.emuhelper.data.source.FilenameComparator
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The download queue: takes the games the preview confirmed, or restores the saved queue. */
@HiltViewModel
class DownloadViewModel @Inject constructor(
    private val manager: DownloadManager,
    scanState: ScanStateHolder,
    settings: SettingsStore,
    @ApplicationContext appContext: Context,
) : ViewModel() {
    /**
     * The initial value is sorted the same way, so the first frame matches later emissions.
     */
    val tasks: StateFlow<List<DownloadTask>> = manager.tasks
        .map { it.sortedWith(FilenameComparator()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, manager.tasks.value.sortedWith(FilenameComparator()))

    val isPaused: StateFlow<Boolean> = manager.isPaused

    /** True once the queue is non-empty and every task has ended. */
    val allDone: StateFlow<Boolean> = tasks
        .map { list -> list.isNotEmpty() && list.all { it.status in ENDED } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        val pending = scanState.pendingDownloads.value
        // Clearing pendingDownloads after enqueueing means a later instance of this view model
        // restores the queue instead of enqueuing the same games again.
        if (pending.isNotEmpty()) {
            // The extract flag and backup folder are read from the holder at the same time as the
            // list.
            manager.enqueue(pending, scanState.pendingExtract, scanState.stagedFolder)
            scanState.pendingDownloads.value = emptyList()
        } else {
            viewModelScope.launch { manager.restoreQueue() }
        }
    }

    fun pause() = manager.pause()

    fun resume() = manager.resume()

    fun cancel() = manager.cancelAll()

    private companion object {
        // Statuses after which a task does no more work; any other status keeps allDone false.
        val ENDED = setOf(DownloadStatus.DONE, DownloadStatus.FAILED, DownloadStatus.CANCELLED)
    }
}
