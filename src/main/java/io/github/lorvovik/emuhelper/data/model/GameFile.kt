package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

/**
 * One file of an archive item. [filename] is the base name shown and used as the selection key;
 * [name] is the path inside the item, used in download URLs.
 */
@Serializable
data class GameFile(
    val filename: String,
    val name: String,
    val size: Long,
    val identifier: String,
    val md5: String = "",
)
