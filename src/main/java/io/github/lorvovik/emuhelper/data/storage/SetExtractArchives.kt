/*
 * Writes the extract-archives flag under KEY_EXTRACT, replacing any earlier value.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setExtractArchives(preferences: MutablePreferences, value: Boolean) {
    preferences[SettingsStore.KEY_EXTRACT] = value
}
