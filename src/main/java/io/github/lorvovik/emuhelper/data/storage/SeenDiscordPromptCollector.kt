/*
 * Extracts the flag stored under KEY_SEEN_DISCORD_PROMPT from each settings snapshot and forwards
 * it, suspending the snapshot stream until the downstream collector has handled the value.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SeenDiscordPromptCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as false; only a stored true emits true.
        downstream.emit(value[SettingsStore.KEY_SEEN_DISCORD_PROMPT] ?: false)
    }
}
