/*
 * Keeps an error log as one JSON list in its own DataStore, newest entry first. entries decodes
 * the list on every change, and add prepends and trims inside a single edit. record gives code
 * that cannot suspend a blocking way to call add.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import javax.inject.Inject
import javax.inject.Singleton

private val Context.crashLogDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_crashlog")

/**
 * The error log shown on the error-log screen, newest first, at most [MAX_ENTRIES] entries.
 */
@Singleton
class CrashLogStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = stringPreferencesKey("entries")

    val entries: Flow<List<LogEntry>> = context.crashLogDataStore.data.map { it.jsonList<LogEntry>(key) }

    suspend fun add(tag: String, message: String) {
        val entry = LogEntry(System.currentTimeMillis(), tag, message)
        // The read, the prepend and the trim happen in one atomic edit, so concurrent adds keep
        // every entry. With 200 entries stored, the new one stays and the oldest is dropped. An
        // unreadable stored value reads as empty, so it is replaced by a one-entry list.
        context.crashLogDataStore.edit { it[key] = storeJson.encodeToString((listOf(entry) + it.jsonList<LogEntry>(key)).take(MAX_ENTRIES)) }
    }

    /** Blocking [add], for an uncaught-exception handler; a failure to write is ignored. */
    fun record(tag: String, message: String) {
        runCatching { runBlocking { add(tag, message) } }
    }

    suspend fun clear() {
        context.crashLogDataStore.edit { it.remove(key) }
    }

    private companion object {
        const val MAX_ENTRIES = 200
    }
}
