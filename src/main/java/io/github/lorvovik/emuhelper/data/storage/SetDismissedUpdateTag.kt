/*
 * Records an update tag as dismissed, overwriting any tag stored before.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setDismissedUpdateTag(preferences: MutablePreferences, tag: String) {
    preferences[SettingsStore.KEY_DISMISSED_UPDATE_TAG] = tag
}
