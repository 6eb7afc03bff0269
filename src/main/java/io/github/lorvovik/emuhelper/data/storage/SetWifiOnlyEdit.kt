/*
 * Writes the given flag under KEY_WIFI_ONLY when invoked on a mutable preferences edit.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

internal class SetWifiOnlyEdit(private val value: Boolean) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.KEY_WIFI_ONLY] = value
    }
}
