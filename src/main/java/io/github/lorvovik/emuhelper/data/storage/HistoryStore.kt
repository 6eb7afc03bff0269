package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Preferences DataStore backing the log history.

private val Context.historyDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_history")
