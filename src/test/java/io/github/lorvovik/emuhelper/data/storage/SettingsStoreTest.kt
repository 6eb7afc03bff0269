/*
 * Reads SettingsStore's defaults through its flows on the Robolectric application context. It then
 * checks that numeric writes are clamped, concurrency to 1..4 and segments to 1..16. Theme names
 * and favourite toggles must round-trip through the store.
 */
package io.github.lorvovik.emuhelper.data.storage

import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.preferencesOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsStoreTest {
    private val store = SettingsStore(ApplicationProvider.getApplicationContext())

    @Test
    fun defaultsThenClampedWrites() = runBlocking {
        assertTrue(store.adaptiveEngine.first())
        assertEquals(2, store.concurrency.first())
        assertEquals(16, store.segments.first())
        assertNull(store.downloadFolder.first())
        assertFalse(store.extractArchives.first() || store.wifiOnly.first() || store.hasOnboarded.first())
        assertEquals(0L, store.lastCatalogFetch.first())
        assertEquals("", store.dismissedUpdateTag.first())

        store.setConcurrency(0); assertEquals(1, store.concurrency.first())
        store.setConcurrency(9); assertEquals(4, store.concurrency.first())
        store.setSegments(0); assertEquals(1, store.segments.first())
        store.setSegments(40); assertEquals(16, store.segments.first())
        // A value inside the range is stored as given.
        store.setSegments(3); assertEquals(3, store.segments.first())
    }

    @Test
    fun themeAndFavourites() = runBlocking {
        store.setThemeMode(ThemeMode.DARK)
        assertEquals(ThemeMode.DARK, store.themeMode.first())
        // A name no constant has (or none at all) reads as SYSTEM, through the flow the store uses.
        assertEquals(ThemeMode.SYSTEM, ThemeModeFlow(flowOf(preferencesOf(SettingsStore.KEY_THEME_MODE to "NEON"))).first())
        assertEquals(ThemeMode.SYSTEM, ThemeModeFlow(flowOf(emptyPreferences())).first())

        // Favourites are compared against the set read first, because the store keeps whatever was
        // saved earlier. A toggle adds a missing key and removes a present one.
        val before = store.favoriteConsoles.first()
        store.toggleFavoriteConsole("zz1")
        store.toggleFavoriteConsole("zz2")
        assertEquals(before + setOf("zz1", "zz2"), store.favoriteConsoles.first())
        store.toggleFavoriteConsole("zz1")
        assertEquals(before + "zz2", store.favoriteConsoles.first())
    }
}
