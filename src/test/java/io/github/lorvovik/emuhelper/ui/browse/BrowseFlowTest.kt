/*
 * Tests browsing end to end in a large window. launchHome resets the global Catalog to its
 * built-in data and stores the onboarding flag and the last console choice before launch. The scan
 * test selects two consoles, adds a dead link, and checks the per-console file counts, the scan
 * state, and the games staged by saving a list. The instant test goes from a scan to the download
 * preview. The picker test renders GamePickerScreen alone over a ScanStateHolder filled by hand
 * and checks filters and sorts by on-screen order. The last test checks CatalogRepository's
 * refresh, cache and offline fallback.
 */
package io.github.lorvovik.emuhelper.ui.browse

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameFile
import io.github.lorvovik.emuhelper.data.source.CatalogRepository
import io.github.lorvovik.emuhelper.data.source.RefreshResult
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.lists.ListViewModel
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h1600dp")
class BrowseFlowTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so every use fetches the application context afresh.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Starts the app on home with [consoles] as the last console choice. */
    private fun launchHome(consoles: Set<String>): ActivityScenario<MainActivity> {
        Catalog.resetToBakedIn()
        runBlocking { SettingsStore(app).run { setOnboarded(true); setLastSelectedConsoles(consoles) } }
        return ActivityScenario.launch(MainActivity::class.java).also { waitText("Browse consoles") }
    }

    private fun staged(s: ActivityScenario<MainActivity>): List<CuratedGame> {
        var games = emptyList<CuratedGame>()
        // Reads the activity-scoped ListViewModel on the main thread through onActivity, then
        // hands the value out through the local.
        s.onActivity { games = ViewModelProvider(it)[ListViewModel::class.java].staged.value }
        return games
    }

    /** Stand-in rule: a link naming a file has that file, any other link a folder of 3 files. */
    private fun expectedFiles(console: String): Int = Catalog.IA_LINKS[console]!!.map { link ->
        val rest = link.removePrefix("https://archive.org/download/").split('/').drop(1).filter { it.isNotEmpty() }
        // A link whose last path part has a dot counts as one file, any other as three. An item
        // link with a trailing slash gives 3, because the empty part after the slash is filtered
        // out.
        if (rest.lastOrNull()?.contains('.') == true) 1 else 3
    }.sum()

    @Test
    fun scanFillsPickerPerConsoleAndProceedStagesForSaveList() {
        val s = launchHome(setOf("psp"))
        rule.onNodeWithText("Browse consoles").performClick()
        waitText("Start Scan (1)")
        // Adds PS Vita to the stored PSP choice, so two consoles are selected.
        rule.onNodeWithText("PS Vita").performClick()
        // The console screen's catalog refresh has landed; then one vita source is made to fail.
        rule.waitUntil(20_000) { "retro" in Catalog.IA_LINKS }
        // Expectations are taken from the refreshed links, the same ones the scan will use.
        val expected = mapOf("psp" to expectedFiles("psp"), "vita" to expectedFiles("vita"))
        Catalog.catalogFlow.value.let {
            // The extra link points at an unknown item. It adds no files to the expected counts,
            // but it still counts as a source.
            Catalog.applyRemote(it.copy(iaLinks = it.iaLinks + ("vita" to it.iaLinks["vita"]!! + "https://archive.org/download/no_such_item")))
        }
        rule.onNodeWithText("Start Scan (2)").performClick()
        waitText("${expected.values.sum()} total files")

        var browse: BrowseViewModel? = null
        s.onActivity { browse = ViewModelProvider(it)[BrowseViewModel::class.java] }
        assertEquals(expected, browse!!.scannedFiles.value.mapValues { it.value.size })
        val sources = Catalog.IA_LINKS["psp"]!!.size + Catalog.IA_LINKS["vita"]!!.size
        // Every source, the failing one included, is reported as completed, and the file total
        // equals the sum of the per-console counts.
        assertEquals(BrowseUiState(false, true, sources, sources, expected.values.sum()), browse!!.uiState.value)

        rule.onNodeWithText("PSP").performClick()
        val part1 = rule.onAllNodesWithText("Sony Playstation Portable Part1")
        // One row per regional file of the same title, three in all.
        repeat(3) { part1[it].performClick() }
        waitText("3 selected")
        rule.onNodeWithText("Save list").performClick()
        waitText("3 games", substring = true)
        val games = staged(s)
        val base = "Sony Playstation Portable Part1"
        // All three regional files are staged with the same console, identifier and title.
        assertEquals(setOf("$base (USA).zip", "$base (Europe).zip", "$base (Japan).7z"), games.map { it.filename }.toSet())
        assertTrue(games.all { it.console == "psp" && it.identifier == "sony_playstation_portable_part1" && it.name == base })
    }

    @Test
    fun instantPickerProceedsToDownloadPreview() {
        val s = launchHome(setOf("snes"))
        rule.onNodeWithText("Instant download").performClick()
        waitText("Start Scan (1)")
        rule.onNodeWithText("Start Scan (1)").performClick()
        waitText("Download")
        rule.onAllNodesWithText("Nointro-Snes")[0].performClick()
        rule.onNodeWithText("Download").performClick()
        waitText("Download preview")
        // The staged game carries the console and the item identifier.
        assertEquals(listOf("snes" to "nointro-snes"), staged(s).map { it.console to it.identifier })
    }

    @Test
    fun pickerFilterAndSortRules() {
        // Filled by hand, so the picker runs with no scan and no network.
        val holder = ScanStateHolder()
        val mb = 1024L * 1024
        fun f(name: String, size: Long) = GameFile(name, "dir/$name", size, "item")
        holder.scannedFiles.value = mapOf(
            "snes" to listOf(f("Beta (Europe).zip", 500 * mb), f("Alpha (USA).zip", 50 * mb),
                f("Gamma (Japan).7z", 2048 * mb), f("Delta (World).zip", 10 * mb)),
        )
        // Beta is preselected for the selection-filter steps.
        holder.selectedGames.value = mapOf("snes" to setOf("Beta (Europe).zip"))
        holder.scanState.value = BrowseUiState(scanComplete = true, totalSources = 1, completedSources = 1, totalFiles = 4)
        val vm = BrowseViewModel(app, RemoteSource(OkHttpClient()), holder, HistoryStore(app))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { GamePickerScreen(onProceed = {}, onBack = {}, viewModel = vm) }
        }
        val names = listOf("Alpha", "Beta", "Gamma", "Delta")
        fun shown(vararg expected: String) = rule.waitUntil(5_000) {
            // Orders the names that have a node by the top of their bounds, so the list is the
            // on-screen order of the rows present.
            names.mapNotNull { n ->
                rule.onAllNodesWithText(n).fetchSemanticsNodes().firstOrNull()?.let { n to it.boundsInRoot.top }
            }.sortedBy { it.second }.map { it.first } == expected.toList()
        }
        fun tap(text: String) = rule.onNodeWithText(text).performClick()

        // The default order is by name, A to Z.
        shown("Alpha", "Beta", "Delta", "Gamma")
        // The query is trimmed and ignores case: "  GA " matches only Gamma.
        rule.onNode(hasSetTextAction()).performTextInput("  GA ")
        shown("Gamma")
        rule.onNode(hasSetTextAction()).performTextClearance()
        // JAPAN and USA together show Alpha and Gamma; tapping them again clears both.
        tap("JAPAN"); tap("USA")
        shown("Alpha", "Gamma")
        tap("JAPAN"); tap("USA")
        // Under 100 MB keeps the 50 MB and 10 MB files. 100 MB – 1 GB keeps only Beta at 500 MB.
        // Gamma at 2048 MB falls in neither.
        tap("Size"); tap("Under 100 MB")
        shown("Alpha", "Delta")
        tap("Under 100 MB"); tap("100 MB – 1 GB")
        shown("Beta")
        tap("100 MB – 1 GB"); tap("Any size")
        tap("Selection")
        // With the selection filter applied only the preselected Beta shows. Only selected then
        // flips to the unselected rows, and Hide selected brings all four back for the sort
        // checks.
        shown("Beta")
        tap("Only selected")
        shown("Alpha", "Delta", "Gamma")
        tap("Hide selected")
        tap("Name A–Z"); tap("Largest first")
        // Largest first orders by size: 2048, 500, 50, 10 MB.
        shown("Gamma", "Beta", "Alpha", "Delta")
        tap("Largest first"); tap("Name Z–A")
        shown("Gamma", "Delta", "Beta", "Alpha")
        rule.onNode(hasSetTextAction()).performTextInput("zzz")
        // A query that matches nothing shows the empty state.
        waitText("No items match")
        tap("Clear filters")
        // Clear filters drops the query but keeps the Z–A sort.
        shown("Gamma", "Delta", "Beta", "Alpha")
    }

    @Test
    fun catalogRefreshMergesCachesAndFallsBack() = runBlocking {
        val settings = SettingsStore(app)
        val retro = listOf("https://archive.org/download/retro_sample_pack/")
        Catalog.resetToBakedIn()
        val repo = CatalogRepository(settings, OkHttpClient())
        // The first refresh adds the retro key, leaves psp as built in, and puts retro last in the
        // display order. It stores the fetched catalog and its time, so an immediate second
        // refresh is UpToDate.
        assertEquals(RefreshResult.Updated, repo.refresh())
        assertEquals(retro, Catalog.IA_LINKS["retro"])
        assertEquals(Catalog.bakedIn().iaLinks["psp"], Catalog.IA_LINKS["psp"])
        assertEquals("retro", Catalog.DISPLAY_ORDER.last())
        assertTrue("retro_sample_pack" in settings.cachedRemoteCatalog.first())
        assertTrue(settings.lastCatalogFetch.first() > 0)
        assertEquals(RefreshResult.UpToDate, repo.refresh())

        // Every request throws, so each refresh fails.
        val offline = CatalogRepository(settings, OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())
        Catalog.resetToBakedIn()
        assertTrue(offline.refresh() is RefreshResult.Failed)
        // A failed refresh still applies the cached catalog, so retro is present again after the
        // reset.
        assertEquals(retro, Catalog.IA_LINKS["retro"])
        settings.setCachedRemoteCatalog("")
        Catalog.resetToBakedIn()
        assertTrue(offline.refresh() is RefreshResult.Failed)
        // With the cache cleared, a failed refresh leaves the catalog exactly as built in.
        assertEquals(Catalog.bakedIn(), Catalog.catalogFlow.value)
    }
}
