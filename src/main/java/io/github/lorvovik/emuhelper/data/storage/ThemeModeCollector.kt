/*
 * Maps each settings snapshot to a ThemeMode by looking up the stored name among the enum
 * constants. It forwards one mode per snapshot, so the theme follows setting edits.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.FlowCollector

internal class ThemeModeCollector(
    private val downstream: FlowCollector<ThemeMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or unknown stored names fall back to SYSTEM.
        downstream.emit(
            value[SettingsStore.KEY_THEME_MODE]?.let { raw ->
                try {
                    // valueOf matches enum constant names exactly, case included, so a
                    // stored name that matches no constant, such as one written before
                    // a rename, reads as SYSTEM.
                    ThemeMode.valueOf(raw)
                } catch (e: IllegalArgumentException) {
                    // Catching only IllegalArgumentException covers an unmatched name, since that
                    // is what valueOf throws; any other failure still propagates.
                    ThemeMode.SYSTEM
                }
            } ?: ThemeMode.SYSTEM,
        )
    }
}
