/*
 * Stores the catalog JSON text exactly as given, with no parsing or validation.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setCachedRemoteCatalog(preferences: MutablePreferences, json: String) {
    preferences[SettingsStore.KEY_CACHED_REMOTE_CATALOG] = json
}
