/*
 * Describes one serializable history record of a file: its location, size, status, timestamp and
 * optional metadata.
 */
package io.github.lorvovik.emuhelper.data.storage

import kotlinx.serialization.Serializable

/**
 * Fields with default values may be absent when decoding; they fall back to empty strings.
 */
@Serializable
data class HistoryEntry(
    val filename: String,
    val subfolder: String,
    val sizeBytes: Long,
    val status: String,
    val timestampMillis: Long,
    val identifier: String = "",
    val console: String = "",
    val name: String = "",
    val md5: String = "",
)
