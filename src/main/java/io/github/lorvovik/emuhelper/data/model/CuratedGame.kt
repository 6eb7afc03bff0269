package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

/**
 * A game chosen for a list or a download. [filename] is the path inside the item; [name] is the
 * clean display name.
 */
@Serializable
data class CuratedGame(
    val name: String,
    val filename: String,
    val size: Long,
    val identifier: String,
    val region: String,
    val console: String,
    val md5: String = "",
)
