package io.github.lorvovik.emuhelper.data.storage

import kotlinx.serialization.Serializable

/**
 * A single log history entry: when it happened, a tag and the message.
 */
@Serializable
data class LogEntry(
    val timestampMillis: Long,
    val tag: String,
    val message: String,
)
