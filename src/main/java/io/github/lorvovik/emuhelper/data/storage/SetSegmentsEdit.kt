/*
 * Writes a segment count under KEY_SEGMENTS when invoked on a mutable preferences edit.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSegmentsEdit(private val value: Int) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Stored segment count is clamped to 1..16.
        prefs[SettingsStore.KEY_SEGMENTS] = value.coerceIn(1, 16)
    }
}
