/*
 * Drives the download preview end to end under Robolectric. Each test builds a curated game list
 * from an item's remote file listing and saves it with onboarding marked done. It then fakes the
 * free space of the download folder, launches the main activity and walks from saved lists to the
 * preview. The tests confirm a download and check the files on disk, the RAR extraction option,
 * and the empty-selection and low-space guards. The main-thread waiver set before each test is
 * removed after it, because the task executor delegate is process-wide.
 */
package io.github.lorvovik.emuhelper.ui.download

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.GameList
import io.github.lorvovik.emuhelper.data.source.DownloadService
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.GameListStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.common.cleanGameName
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h1600dp")
class DownloadFlowTest {
    /**
     * Empty rule: it attaches to whatever activity ActivityScenario launches instead of setting
     * its own content.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The download root is the external files folder when the platform gives one, otherwise
     * internal storage. The tests fake its free space and also read finished files from it.
     */
    private val root: File get() = app.getExternalFilesDir(null) ?: app.filesDir

    /**
     * Compose's test recomposer resumes the preview's confirm coroutine on the IO thread that answered
     * the sign-in check (a device resumes it on the main thread), so navigation's main-thread check is waived.
     */
    @Before fun waiveMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        // Disk work runs inline and every caller counts as the main thread, while posted work
        // still goes to the real main looper.
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
        override fun isMainThread() = true
    })

    /**
     * Passing null hands the executor back to its default delegate, so later tests get the normal
     * check.
     */
    @After fun restoreMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(null)

    /**
     * Polls for up to 20 seconds until at least one node shows the text. Matching is exact unless
     * substring is set, so partial labels such as "Download 2" need substring.
     */
    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Saves a list of the [item]'s files that [keep] picks, gives the download folder [freeBlocks] free blocks, opens its preview. */
    private fun openPreview(
        freeBlocks: Int,
        item: String = "nointro-snes",
        console: String = "snes",
        keep: (String) -> Boolean = { !it.contains("Europe") },
    ): List<CuratedGame> {
        // Blocks on the network listing before launch, so the saved list already exists when the
        // home screen first reads the stores.
        val games = runBlocking {
            RemoteSource(OkHttpClient()).itemFiles(item).filter { keep(it.name) }.map {
                // Region is always stored as "USA", whatever the name filter kept.
                CuratedGame(cleanGameName(it.filename), it.name, it.size, it.identifier, "USA", console, it.md5)
            }.also {
                SettingsStore(app).setOnboarded(true)
                GameListStore(app).save(GameList("t3", "T3 list", it, 1L))
            }
        }
        // Fakes file system stats for root with 1,000,000 total blocks and freeBlocks both free
        // and available. Passing freeBlocks = 1 leaves the preview almost no room, which is what
        // raises the low-space prompt.
        ShadowStatFs.registerStats(root, 1_000_000, freeBlocks, freeBlocks)
        ActivityScenario.launch(MainActivity::class.java)
        waitText("Saved lists", substring = true)
        rule.onNodeWithText("Saved lists", substring = true).performClick()
        waitText("Fetch now")
        rule.onNodeWithText("Fetch now").performClick()
        // The confirm button counts every game in the list, so waiting for "Download N" with the
        // list size shows that all entries have loaded.
        waitText("Download ${games.size}", substring = true)
        return games
    }

    @Test
    fun previewConfirmDownloadsIntoFolder() {
        val games = openPreview(freeBlocks = 1_000_000)
        // The hardcoded count of two relies on the default filter, which drops every file whose
        // name contains "Europe".
        rule.onNodeWithText("Download 2", substring = true).performClick()
        waitText("2 done · 0 failed")
        assertEquals(2, rule.onAllNodesWithText(" · done", substring = true).fetchSemanticsNodes().size)
        // Each file must land in an "SNES" folder under root, named by the last path segment of
        // its filename, with a length equal to the listed size.
        for (g in games) assertEquals(g.size, File(root, "SNES/${g.filename.substringAfterLast('/')}").length())
    }

    @Test
    fun rarArchivesAreUnpackedAndABrokenOneKept() {
        // Keeps only the item's .rar files, filed under the "retro" console; the test expects
        // three of them.
        openPreview(freeBlocks = 1_000_000, item = "retro_sample_pack", console = "retro") { it.endsWith(".rar") }
        rule.onNodeWithText("Extract RAR after downloading").performClick()
        rule.onNodeWithText("Download 3", substring = true).performClick()
        waitText("3 done · 0 failed")
        val folder = File(root, "Retro")
        // Each extracted entry holds its own name plus a newline, repeated 50 times, so reading
        // the text checks the content and not just that the file exists.
        for (name in listOf("Disc 1.bin", "Disc 1.cue", "Tools.txt")) {
            assertEquals("$name\n".repeat(50), File(folder, name).readText())
        }
        // The test expects the extracted archives to be gone and only the broken one left as a
        // .rar in the folder.
        assertEquals(listOf("Retro Sample Pack Broken (USA).rar"), folder.list()!!.filter { it.endsWith(".rar") })
    }

    @Test
    fun emptySelectionCannotConfirmAndLowSpaceAsks() {
        // With one free block, any non-empty selection trips the low-space check.
        openPreview(freeBlocks = 1)
        rule.onNodeWithText("None").performClick()
        rule.onNodeWithText("Download 0", substring = true).assertIsNotEnabled()
        rule.onNodeWithText("Select all").performClick()
        rule.onNodeWithText("Download 2", substring = true).assertIsEnabled().performClick()
        waitText("Low storage space")
        rule.onNodeWithText("Cancel").performClick()
        val manager = EntryPointAccessors.fromApplication(app, DownloadService.DownloadManagerEntryPoint::class.java).downloadManager()
        // Cancelling the dialog must enqueue nothing; the download manager is reached through its
        // Hilt entry point to check this.
        assertTrue(manager.tasks.value.isEmpty())
        rule.onNodeWithText("Download 2", substring = true).performClick()
        rule.onNodeWithText("Download anyway").performClick()
        waitText("Downloads")
        // "Download anyway" moves on to the downloads screen and enqueues both selected games.
        assertEquals(2, manager.tasks.value.size)
    }
}
