/*
 * Exposes KEY_SEEN_DISCORD_PROMPT as a cold Flow<Boolean>. Each collection opens its own settings
 * subscription and emits one value per snapshot through SeenDiscordPromptCollector.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeenDiscordPromptFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * This wrapper adds no buffering or context switch of its own.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SeenDiscordPromptCollector(collector))
    }
}
