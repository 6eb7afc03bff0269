package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DownloadStatus { QUEUED, DOWNLOADING, PAUSED, VERIFYING, DONE, FAILED, CANCELLED }
