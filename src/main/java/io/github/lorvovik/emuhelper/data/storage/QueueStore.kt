package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The single DataStore instance backing the persisted job queue.
 */
private val Context.queueDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_queue")
