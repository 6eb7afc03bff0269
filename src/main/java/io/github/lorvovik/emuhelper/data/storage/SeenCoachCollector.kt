/*
 * Reads the seen-coach flag from every settings snapshot and forwards it as it is, so edits to
 * unrelated settings also produce an emission.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SeenCoachCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as false; a downstream exception propagates into
        // upstream.
        downstream.emit(value[SettingsStore.KEY_SEEN_COACH] ?: false)
    }
}
