/*
 * Saves the last update nag timestamp unchanged, with no range check.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setLastUpdateNag(preferences: MutablePreferences, timestamp: Long) {
    preferences[SettingsStore.KEY_LAST_UPDATE_NAG] = timestamp
}
