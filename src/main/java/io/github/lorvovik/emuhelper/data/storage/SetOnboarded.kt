/*
 * Writes the onboarded flag; passing false stores false rather than removing the key.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setOnboarded(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsStore.KEY_HAS_ONBOARDED] = value
}
