/*
 * Keeps game lists in a Preferences DataStore under one string key. lists decodes each stored
 * snapshot, while save and delete read, change and rewrite the whole encoded list inside one edit
 * transaction.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.model.GameList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Declared at top level so every access shares one DataStore for this file name, since the library
 * rejects two active instances for the same file.
 */
private val Context.gameListStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_lists")

/**
 * The saved game lists, kept as one JSON list.
 */
@Singleton
class GameListStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = stringPreferencesKey("lists")

    val lists: Flow<List<GameList>> = context.gameListStore.data.map { it.jsonList<GameList>(key) }

    /** Replaces the list with the same id in place, or appends a new one. */
    suspend fun save(list: GameList) {
        context.gameListStore.edit { prefs ->
            val current = prefs.jsonList<GameList>(key)
            // Every entry sharing the id is replaced at its position; for ids [a, b] with b saved,
            // order stays [a, b].
            val updated = if (current.any { it.id == list.id }) current.map { if (it.id == list.id) list else it }
                          else current + list
            prefs[key] = storeJson.encodeToString(updated)
        }
    }

    suspend fun delete(id: String) {
        // An unknown id still rewrites the list unchanged.
        context.gameListStore.edit { prefs -> prefs[key] = storeJson.encodeToString(prefs.jsonList<GameList>(key).filter { it.id != id }) }
    }
}
