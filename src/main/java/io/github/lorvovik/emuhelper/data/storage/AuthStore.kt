/*
 * Stores the signed-in e-mail in its own preferences DataStore and exposes it as a flow, plus a
 * derived signed-in flag. setAccount and clear each write in one edit transaction, and both flows
 * re-emit after either call.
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
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Declared at top level, so the process keeps a single DataStore for this file.
 */
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_auth")

/**
 * The signed-in account (its e-mail); the session itself lives in the cookie jar.
 */
@Singleton
class AuthStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val key = stringPreferencesKey("account")

    val account: Flow<String?> = context.authDataStore.data.map { it[key] }
    val loggedIn: Flow<Boolean> = account.map { it != null }

    suspend fun setAccount(email: String) {
        context.authDataStore.edit { it[key] = email }
    }

    suspend fun clear() {
        // Removes only this key; the cookies kept by PersistentCookieJar are left as they are.
        context.authDataStore.edit { it.remove(key) }
    }
}
