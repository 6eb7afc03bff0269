/*
 * Replaces the stored console set as a whole; an empty set is stored, not removed.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

fun setLastSelectedConsoles(preferences: MutablePreferences, consoles: Set<String>) {
    preferences[SettingsStore.KEY_LAST_CONSOLES] = consoles
}
