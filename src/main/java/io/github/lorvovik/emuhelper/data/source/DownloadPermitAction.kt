package io.github.lorvovik.emuhelper.data.source

import androidx.documentfile.provider.DocumentFile
import java.io.File
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Runs one task under the download concurrency semaphore and honors a pending
 * cancel request by not starting the task body at all.
 */
internal class DownloadPermitAction(
    private val semaphore: Semaphore,
    private val manager: DownloadManager,
    private val id: String,
    private val customRoot: DocumentFile?,
    private val defaultRoot: File,
) {
    suspend fun run() {
        semaphore.withPermit {
            // Checked after the permit is acquired, so tasks waiting for a slot are skipped once a
            // cancel arrives.
            if (!manager.cancelRequested) manager.downloadOne(id, customRoot, defaultRoot)
        }
    }
}
