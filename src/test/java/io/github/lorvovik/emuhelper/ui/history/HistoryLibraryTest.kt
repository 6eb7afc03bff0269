/*
 * Enqueues one real SNES download through the app's download manager, waits for it to finish, then
 * checks the library and history screens against it. The library must list the file under its
 * console folder and confirm its MD5. After the file is altered and an untracked file is added, it
 * must report a mismatch and a missing reference. History must show the finished entry and send it
 * back to the download preview.
 */
package io.github.lorvovik.emuhelper.ui.history

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.source.DownloadService
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.common.cleanGameName
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class HistoryLibraryTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Waits up to 20 seconds for any node whose text contains the given text.
     */
    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 20_000)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Opens the overflow menu by its content description, then picks the entry by its exact text.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("More").performClick()
        click(item)
    }

    @Test
    fun downloadIsInHistoryAndLibraryAndVerifies() {
        // Takes the first listed file whose name ends in "(USA).zip". If none does, first throws
        // NoSuchElementException and the test fails.
        val file = runBlocking { RemoteSource(OkHttpClient()).listLink("https://archive.org/download/nointro-snes") }
            .first { it.filename.endsWith("(USA).zip") }
        val game = CuratedGame(cleanGameName(file.filename), file.name, file.size, file.identifier, "USA", "snes", file.md5)
        val manager = EntryPointAccessors.fromApplication(context, DownloadService.DownloadManagerEntryPoint::class.java)
            .downloadManager()
        runBlocking { SettingsStore(context).setOnboarded(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            manager.enqueue(listOf(game), false)
            // single() also fails if more than one task exists. The wait throws on timeout if the
            // task never reaches DONE.
            compose.waitUntil(20_000) { manager.tasks.value.single().status == DownloadStatus.DONE }

            // The library lists the file under its console folder; its MD5 matches the recorded one.
            menu("Library")
            await("SNES — 1 files")
            click("Verify")
            await("MD5 OK")
            val folder = File(context.getExternalFilesDir(null), "SNES")
            // Appending changes the file's bytes, so its MD5 no longer matches the one recorded at
            // download time.
            File(folder, file.filename).appendText("changed")
            File(folder, "Untracked (USA).zip").writeText("not downloaded here")
            compose.onNodeWithContentDescription("Refresh").performClick()
            await("SNES — 2 files")
            await("not in history")
            // Clicks the first remaining Verify button and lets the screen settle. The loop relies
            // on each click replacing that button with a result, and ends once none is left.
            while (compose.onAllNodesWithText("Verify").fetchSemanticsNodes().isNotEmpty()) {
                compose.onAllNodesWithText("Verify")[0].performClick()
                compose.waitForIdle()
            }
            await("MD5 mismatch")
            // The untracked file has no history entry, so there is no MD5 to compare against.
            await("No reference MD5")

            // History lists the download; opening it again stages it for the preview.
            compose.onNodeWithContentDescription("Back").performClick()
            menu("Downloads")
            click("View history")
            await("DONE")
            compose.onNodeWithText(game.name).assertExists()
            // The preview must open with the same game staged.
            click("Download again")
            await("Download preview")
            compose.onNodeWithText(game.name).assertExists()
        }
    }
}
