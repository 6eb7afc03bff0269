/*
 * Writes the adaptive engine flag into the caller's MutablePreferences, replacing any earlier
 * value.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setAdaptiveEngine(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsStore.KEY_ADAPTIVE_ENGINE] = value
}
