/*
 * Turns each settings snapshot into the has-onboarded flag and hands it to the wrapped collector,
 * which must finish before the next snapshot is forwarded.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasOnboardedCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Reads false until the key is stored; a stored value always replaces the
        // default.
        downstream.emit(value[SettingsStore.KEY_HAS_ONBOARDED] ?: false)
    }
}
