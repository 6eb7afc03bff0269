/*
 * Stores the chosen ThemeMode under KEY_THEME_MODE as its name string, inside a mutable
 * preferences edit.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode

internal class SetThemeModeEdit(private val mode: ThemeMode) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.KEY_THEME_MODE] = mode.name
    }
}
