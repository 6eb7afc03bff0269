package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import kotlinx.coroutines.flow.first

/**
 * Updates a single download task's downloaded byte count and current speed.
 *
 * [report] also gates pause/resume at the byte-stream level: when
 * [DownloadManager._isPaused] is true, it flips the task to PAUSED with zero
 * speed and suspends until the user resumes (unless a cancel is already
 * requested), then flips back to DOWNLOADING unless a cancel was requested.
 */
internal class DownloadProgressReporter(
    private val manager: DownloadManager,
    private val taskId: String,
) {
    suspend fun report(downloadedBytes: Long, bytesPerSecond: Double) {
        if (manager._isPaused.value) {
            manager.updateTask(taskId) { it.copy(speedBytesPerSec = 0.0, status = DownloadStatus.PAUSED) }
            // With a cancel already pending, don't wait for resume.
            if (!manager.cancelRequested) {
                manager._isPaused.first { !it }
            }
            // Re-checked because a cancel may arrive while paused; the task then stays PAUSED.
            if (!manager.cancelRequested) {
                manager.updateTask(taskId) { it.copy(status = DownloadStatus.DOWNLOADING) }
            }
        }
        // Always runs, so the speed of 0 set while paused is overwritten.
        manager.updateTask(taskId) {
            it.copy(
                downloadedBytes = downloadedBytes,
                speedBytesPerSec = bytesPerSecond,
            )
        }
    }
}
