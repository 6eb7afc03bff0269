package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.model.DownloadTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The single DataStore instance backing the persisted job queue.
 */
private val Context.queueDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_queue")

/**
 * The download queue as last saved, kept as one JSON list so it survives a restart.
 */
@Singleton
class QueueStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = stringPreferencesKey("queue")

    val queue: Flow<List<DownloadTask>> = context.queueDataStore.data.map { prefs ->
        prefs.jsonList<DownloadTask>(key)
    }

    suspend fun save(tasks: List<DownloadTask>) {
        context.queueDataStore.edit { it[key] = storeJson.encodeToString(tasks) }
    }

    suspend fun clear() {
        context.queueDataStore.edit { it.remove(key) }
    }
}
