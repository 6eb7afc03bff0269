/*
 * Stores the concurrency value clamped to 1..4, so 0 is saved as 1 and 9 as 4.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setConcurrency(preferences: MutablePreferences, value: Int) {
    preferences[SettingsStore.KEY_CONCURRENCY] = value.coerceIn(1, 4)
}
