package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DownloadTask(
    val id: String,
    val game: CuratedGame,
    val extract: Boolean = false,
    val downloadedBytes: Long = 0,
    val speedBytesPerSec: Double = 0.0,
    val status: DownloadStatus = DownloadStatus.QUEUED,
    val error: String? = null,
    /** A saved list's own folder (a tree Uri); null means the download folder setting. */
    val folderUri: String? = null,
) {
    val filename: String get() = game.filename
}
