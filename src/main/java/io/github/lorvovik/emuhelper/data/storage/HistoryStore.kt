package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import javax.inject.Inject
import javax.inject.Singleton

// Preferences DataStore backing the download history.

private val Context.historyDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_history")

/**
 * The download history, newest first, kept as one JSON list.
 */
@Singleton
class HistoryStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = stringPreferencesKey("entries")

    val entries: Flow<List<HistoryEntry>> = context.historyDataStore.data.map { it.jsonList<HistoryEntry>(key) }

    suspend fun add(entry: HistoryEntry) {
        context.historyDataStore.edit { it[key] = storeJson.encodeToString(listOf(entry) + it.jsonList<HistoryEntry>(key)) }
    }

    suspend fun clear() {
        context.historyDataStore.edit { it.remove(key) }
    }
}
