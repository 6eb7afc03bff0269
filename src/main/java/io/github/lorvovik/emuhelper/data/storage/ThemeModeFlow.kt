/*
 * Exposes the theme setting as a cold Flow<ThemeMode> that always carries a concrete mode, because
 * ThemeModeCollector turns every snapshot into one, even when the key is missing.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.Preferences
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ThemeModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ThemeMode> {
    /**
     * Every collect starts its own upstream collection and emits one ThemeMode per Preferences
     * value.
     */
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        upstream.collect(ThemeModeCollector(collector))
    }
}
