/*
 * Drives the DownloadManager taken from the Hilt application graph end to end over a real
 * OkHttpClient, using the file list of one archive item. Each test enqueues one game. It then
 * polls the manager's task flow every 50 ms, for up to 30 s, until the awaited status appears.
 * Finally it checks the file saved under the app's external files in the Arcade folder against its
 * MD5.
 */
package io.github.lorvovik.emuhelper.data.source

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.model.DownloadTask
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The app's DownloadManager (from the Hilt graph) against the stand-in archive host. */
@RunWith(AndroidJUnit4::class)
class DownloadManagerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manager = EntryPointAccessors.fromApplication(app, DownloadService.DownloadManagerEntryPoint::class.java)
        .downloadManager()
    /**
     * Fetched once per test instance, blocking, when the class is constructed.
     */
    private val files = runBlocking { RemoteSource(OkHttpClient()).itemFiles("2020_01_06_fbn") }

    private fun game(suffix: String, md5: String? = null): CuratedGame = files.first { it.name.endsWith(suffix) }
        .let { CuratedGame(it.filename, it.name, it.size, it.identifier, "USA", "arcade", md5 ?: it.md5) }

    /**
     * The check expects finished files under the "Arcade" folder and nowhere else.
     */
    private fun saved(game: CuratedGame) = File(app.getExternalFilesDir(null), "Arcade/${game.filename}")

    private fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /**
     * single() throws when the manager holds no task or more than one, so each test relies on
     * seeing exactly its own task.
     */
    private fun task(): DownloadTask = manager.tasks.value.single()

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            // The timeout message carries the whole task list, to show what state the manager was
            // stuck in.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${manager.tasks.value}" }
            Thread.sleep(50)
        }
    }

    @Test
    fun enqueuedFileIsVerifiedAndSavedInTheConsoleFolder() {
        val game = game("(USA).zip")
        manager.enqueue(listOf(game), extract = false)
        waitFor("DONE") { task().status == DownloadStatus.DONE }
        assertEquals(game.md5, md5(saved(game)))
        // The history store is process-wide, so other tests of this class may have added entries too.
        val entry = runBlocking { HistoryStore(app).entries.first() }.first { it.filename == game.filename }
        assertEquals(listOf("DONE", "Arcade"), listOf(entry.status, entry.subfolder))
        // The manager must also report that it is no longer running once its only task is done.
        waitFor("idle") { !manager.isRunning.value }
    }

    @Test
    fun md5MismatchFailsTheTask() {
        val game = game("(Japan).7z", md5 = "0".repeat(32))
        manager.enqueue(listOf(game), extract = false)
        waitFor("FAILED") { task().status == DownloadStatus.FAILED }
        assertTrue(task().error!!.contains("MD5"))
        // A failed verification leaves no file in the console folder.
        assertFalse(saved(game).exists())
    }

    @Test
    fun pauseHoldsProgressAndResumeFinishes() {
        val game = game("Big (World).zip")
        // Pausing before enqueueing makes the task settle in PAUSED. A byte count that stays the
        // same for a second afterwards shows no data arrives while paused.
        manager.pause()
        manager.enqueue(listOf(game), extract = false)
        waitFor("PAUSED") { task().status == DownloadStatus.PAUSED }
        val held = task().downloadedBytes
        Thread.sleep(1_000)
        assertEquals(DownloadStatus.PAUSED to held, task().status to task().downloadedBytes)
        assertFalse(saved(game).exists())
        // Resume carries the same task on to DONE, with a digest that matches.
        manager.resume()
        waitFor("DONE") { task().status == DownloadStatus.DONE }
        assertEquals(game.md5, md5(saved(game)))
    }

    @Test
    fun cancelStopsTheDownload() {
        val game = game("Big (World).zip")
        manager.pause()
        manager.enqueue(listOf(game), extract = false)
        waitFor("PAUSED") { task().status == DownloadStatus.PAUSED }
        // Cancelling a paused task stops the manager. The half-second sleep shows that the status
        // stays CANCELLED after stopping and that no file was saved.
        manager.cancelAll()
        waitFor("stopped") { !manager.isRunning.value }
        Thread.sleep(500)
        assertEquals(DownloadStatus.CANCELLED, task().status)
        assertFalse(saved(game).exists())
    }
}
