/*
 * Saves the last update check timestamp unchanged, overwriting the previous value.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setLastUpdateCheck(preferences: MutablePreferences, timestamp: Long) {
    preferences[SettingsStore.KEY_LAST_UPDATE_CHECK] = timestamp
}
