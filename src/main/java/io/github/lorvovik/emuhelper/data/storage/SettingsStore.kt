/*
 * Holds every app setting in one preferences DataStore. Each public flow wraps the same snapshot
 * flow in a per-key converter class of this package. Each setter runs one edit transaction that
 * hands the mutable snapshot to a per-key writer. Readers and writers share only the key constants
 * in the companion, so a flow and its setter stay paired through those keys. Edits are atomic
 * read-modify-write steps, so toggleFavoriteConsole cannot lose a concurrent change.
 */
package io.github.lorvovik.emuhelper.data.storage

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "emuhelper_settings")

/**
 * The app's settings: one flow and one setter per key. Reading and writing each key goes through
 * the collector and setter classes of this package.
 */
@Singleton
class SettingsStore @Inject constructor(@ApplicationContext private val context: Context) {
    // A getter over the delegated property, which yields the one DataStore kept for this file, so
    // every read and write reaches the same store.
    private val dataStore get() = context.settingsDataStore
    // Each snapshot covers all keys. A change to any key sends a new snapshot to every collecting
    // flow below, and the converters shown here forward it without dropping repeated values.
    private val prefs: Flow<Preferences> get() = dataStore.data

    // Built once at construction. As cold wrappers they do no work until collected, and each
    // collection opens its own subscription.
    val adaptiveEngine: Flow<Boolean> = AdaptiveEngineFlow(prefs)
    val cachedRemoteCatalog: Flow<String> = CachedRemoteCatalogFlow(prefs)
    val concurrency: Flow<Int> = ConcurrencyFlow(prefs)
    val dismissedUpdateTag: Flow<String> = DismissedUpdateTagFlow(prefs)
    val downloadFolder: Flow<Uri?> = DownloadFolderFlow(prefs)
    val extractArchives: Flow<Boolean> = ExtractFlow(prefs)
    val favoriteConsoles: Flow<Set<String>> = FavoriteConsolesFlow(prefs)
    val hasOnboarded: Flow<Boolean> = HasOnboardedFlow(prefs)
    val lastCatalogFetch: Flow<Long> = LastCatalogFetchFlow(prefs)
    val lastConsoles: Flow<Set<String>> = LastConsolesFlow(prefs)
    val lastUpdateCheck: Flow<Long> = LastUpdateCheckFlow(prefs)
    val lastUpdateNag: Flow<Long> = LastUpdateNagFlow(prefs)
    val seenCoach: Flow<Boolean> = SeenCoachFlow(prefs)
    val seenDiscordPrompt: Flow<Boolean> = SeenDiscordPromptFlow(prefs)
    val seenSearchDisclaimer: Flow<Boolean> = SeenSearchDisclaimerFlow(prefs)
    val seenSetupDisclaimer: Flow<Boolean> = SeenSetupDisclaimerFlow(prefs)
    val segments: Flow<Int> = SegmentsFlow(prefs)
    val setupStagingFolder: Flow<Uri?> = SetupStagingFolderFlow(prefs)
    val themeMode: Flow<ThemeMode> = ThemeModeFlow(prefs)
    val wifiOnly: Flow<Boolean> = WifiOnlyFlow(prefs)

    // Each setter suspends until its edit is written; an edit whose writer throws stores nothing.
    suspend fun setAdaptiveEngine(v: Boolean) { dataStore.edit { setAdaptiveEngine(it, v) } }
    suspend fun setCachedRemoteCatalog(json: String) { dataStore.edit { setCachedRemoteCatalog(it, json) } }
    suspend fun setConcurrency(n: Int) { dataStore.edit { setConcurrency(it, n) } }
    suspend fun setDismissedUpdateTag(tag: String) { dataStore.edit { setDismissedUpdateTag(it, tag) } }
    suspend fun setDownloadFolder(uri: Uri?) { dataStore.edit { setDownloadFolder(it, uri) } }
    suspend fun setExtractArchives(v: Boolean) { dataStore.edit { setExtractArchives(it, v) } }
    suspend fun setOnboarded(v: Boolean) { dataStore.edit { setOnboarded(it, v) } }
    suspend fun setLastCatalogFetch(ms: Long) { dataStore.edit { setLastCatalogFetch(it, ms) } }
    suspend fun setLastSelectedConsoles(consoles: Set<String>) { dataStore.edit { setLastSelectedConsoles(it, consoles) } }
    suspend fun setLastUpdateCheck(ms: Long) { dataStore.edit { setLastUpdateCheck(it, ms) } }
    suspend fun setLastUpdateNag(ms: Long) { dataStore.edit { setLastUpdateNag(it, ms) } }
    // From here on, the writer is an edit object built with the value and invoked on the mutable
    // snapshot, still inside a single transaction.
    suspend fun setSeenCoach(v: Boolean) { dataStore.edit { SetSeenCoachEdit(v)(it) } }
    suspend fun setSeenDiscordPrompt(v: Boolean) { dataStore.edit { SetSeenDiscordPromptEdit(v)(it) } }
    suspend fun setSeenSearchDisclaimer(v: Boolean) { dataStore.edit { SetSeenSearchDisclaimerEdit(v)(it) } }
    suspend fun setSeenSetupDisclaimer(v: Boolean) { dataStore.edit { SetSeenSetupDisclaimerEdit(v)(it) } }
    suspend fun setSegments(n: Int) { dataStore.edit { SetSegmentsEdit(n)(it) } }
    suspend fun setSetupStagingFolder(uri: Uri?) { dataStore.edit { SetSetupStagingFolderEdit(uri)(it) } }
    suspend fun setThemeMode(mode: ThemeMode) { dataStore.edit { SetThemeModeEdit(mode)(it) } }
    suspend fun setWifiOnly(v: Boolean) { dataStore.edit { SetWifiOnlyEdit(v)(it) } }

    /** Adds [key] to the favourite consoles, or removes it when it is already there. */
    suspend fun toggleFavoriteConsole(key: String) {
        // For example, with favourites {a, b}, toggling b stores {a}, and toggling c then stores
        // {a, c}. With no stored set, the first toggle stores just the key.
        dataStore.edit {
            val current = it[KEY_FAVORITE_CONSOLES] ?: emptySet()
            it[KEY_FAVORITE_CONSOLES] = if (key in current) current - key else current + key
        }
    }

    // These strings are the names stored on disk. Renaming one leaves the old value under the old
    // name, so the setting reads as unset. They are public so the converter classes of this
    // package can read them.
    companion object {
        val KEY_ADAPTIVE_ENGINE = booleanPreferencesKey("adaptive_engine")
        val KEY_CACHED_REMOTE_CATALOG = stringPreferencesKey("cached_remote_catalog")
        val KEY_CONCURRENCY = intPreferencesKey("concurrency")
        val KEY_DISMISSED_UPDATE_TAG = stringPreferencesKey("dismissed_update_tag")
        /**
         * Folder URIs are stored as strings, while their flows and setters work with Uri.
         */
        val KEY_DOWNLOAD_FOLDER = stringPreferencesKey("download_folder")
        val KEY_EXTRACT = booleanPreferencesKey("extract")
        val KEY_FAVORITE_CONSOLES = stringSetPreferencesKey("favorite_consoles")
        val KEY_HAS_ONBOARDED = booleanPreferencesKey("has_onboarded")
        val KEY_LAST_CATALOG_FETCH = longPreferencesKey("last_catalog_fetch")
        val KEY_LAST_CONSOLES = stringSetPreferencesKey("last_consoles")
        val KEY_LAST_UPDATE_CHECK = longPreferencesKey("last_update_check")
        val KEY_LAST_UPDATE_NAG = longPreferencesKey("last_update_nag")
        val KEY_SEEN_COACH = booleanPreferencesKey("seen_coach")
        val KEY_SEEN_DISCORD_PROMPT = booleanPreferencesKey("seen_discord_prompt")
        val KEY_SEEN_SEARCH_DISCLAIMER = booleanPreferencesKey("seen_search_disclaimer")
        val KEY_SEEN_SETUP_DISCLAIMER = booleanPreferencesKey("seen_setup_disclaimer")
        val KEY_SEGMENTS = intPreferencesKey("segments")
        val KEY_SETUP_STAGING_FOLDER = stringPreferencesKey("setup_staging_folder")
        /**
         * The theme is stored by enum constant name, which ThemeModeCollector matches exactly.
         */
        val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        val KEY_WIFI_ONLY = booleanPreferencesKey("wifi_only")
    }
}
