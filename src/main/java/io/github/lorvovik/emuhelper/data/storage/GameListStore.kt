package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore for this file per process.
 */
private val Context.gameListStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_lists")
