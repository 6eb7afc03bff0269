package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GameList(
    val id: String,
    val name: String,
    val games: List<CuratedGame>,
    val createdAt: Long,
    val customFolderUri: String? = null,
)
