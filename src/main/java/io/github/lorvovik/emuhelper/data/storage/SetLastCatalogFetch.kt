/*
 * Stores a catalog fetch timestamp as given; no unit or range is enforced here.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setLastCatalogFetch(preferences: MutablePreferences, timestamp: Long) {
    preferences[SettingsStore.KEY_LAST_CATALOG_FETCH] = timestamp
}
