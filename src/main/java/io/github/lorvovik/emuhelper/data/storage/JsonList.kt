package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.serialization.json.Json

/** The stores keep each list as one JSON string; fields they do not know are ignored. */
internal val storeJson = Json { ignoreUnknownKeys = true }

/** The JSON list stored under [key]; empty when it is absent or unreadable. */
internal inline fun <reified T> Preferences.jsonList(key: Preferences.Key<String>): List<T> =
    this[key]?.let { runCatching { storeJson.decodeFromString<List<T>>(it) }.getOrNull() } ?: emptyList()
