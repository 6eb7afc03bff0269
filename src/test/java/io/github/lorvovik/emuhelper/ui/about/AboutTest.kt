/*
 * Exercises the About screen inside MainActivity with onboarding marked done. It covers the update
 * check and the installer hand-off, and the update checker's tag comparison against a canned feed.
 * It also covers source health over a catalog with one dead link added, and the error log, fed
 * both directly and by an uncaught thread exception. openAbout reaches the screen through the More
 * menu and can then open one sub-entry. The test that changes the process-wide Catalog restores it
 * in a finally block.
 */
package io.github.lorvovik.emuhelper.ui.about

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dagger.hilt.android.EntryPointAccessors
import io.github.lorvovik.emuhelper.BuildConfig
import io.github.lorvovik.emuhelper.EmuHelperApplication
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.source.UpdateChecker
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class AboutTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs before each test, so every launch skips onboarding.
     */
    @Before fun onboarded() = runBlocking { SettingsStore(app).setOnboarded(true) }

    private fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openAbout(then: String? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also {
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("More").performClick()
            compose.onNodeWithText("About").performClick()
            waitText("Check for updates")
            then?.let { compose.onNodeWithText(it).performClick() }
        }

    @Test
    fun newerReleaseIsOfferedAndInstallStartsTheInstallerWithAContentUri() {
        openAbout().use {
            compose.onNodeWithText("Check for updates").performClick()
            waitText("Update available: 0.9.1")
            // Clears earlier starts, so the next recorded activity can only be the installer.
            shadowOf(app).clearNextStartedActivities()
            compose.onNodeWithText("Download and install").performClick()
            // The installer start runs on the main looper, which only compose queries would otherwise turn.
            compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
            val intent = shadowOf(app).nextStartedActivity
            // The installer is asked to view an APK through a content URI with read permission
            // granted.
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            assertEquals("content", intent.data!!.scheme)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            // The cached update has the same length as the release APK on disk, so the whole file
            // was downloaded.
            assertEquals(File("stubs/release/app-0.9.1.apk").length(), File(app.cacheDir, "updates/update.apk").length())
        }
    }

    /** The feed answered with [tag] (the checker's address is fixed, so the answer is set on the client). */
    private fun feed(tag: String) = UpdateChecker(OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body("""{"tag":"$tag","notes":"","apk":"https://releases.example.com/emuhelper/a.apk"}""".toResponseBody())
            .build()
    }.build())

    @Test
    fun onlyANewerTagIsOffered() = runBlocking {
        // The installed version's own tag and 0.8.12 offer nothing. v0.10.0 is offered and
        // returned with its leading v as given.
        assertNull(feed(BuildConfig.VERSION_NAME).check())
        assertNull(feed("0.8.12").check())
        assertEquals("v0.10.0", feed("v0.10.0").check()?.latestTag)
    }

    @Test
    fun sourceHealthMarksDeadLinkFailingAndLiveOneReachable() {
        val live = Catalog.catalogFlow.value
        // Keeps the first live bios link and adds one for an item that does not exist.
        val links = listOf(live.iaLinks.getValue("bios").first(), "https://archive.org/download/no_such_item/")
        Catalog.applyRemote(live.copy(iaLinks = mapOf("bios" to links)))
        try {
            openAbout(then = "Source health").use {
                waitText("Failing: HTTP 404")
                // Source health reports the dead link as HTTP 404 and counts one of the two links
                // as reachable.
                waitText("1/2 reachable", substring = true)
            }
        } finally {
            // Restored even on failure, because later tests read the same global catalog.
            Catalog.applyRemote(live)
        }
    }

    @Test
    fun recordedErrorsAreListedAndClearEmptiesTheLog() {
        // The crash log store taken from the application graph is the one the Error log screen
        // lists.
        val log = EntryPointAccessors.fromApplication(app, EmuHelperApplication.AppEntryPoint::class.java).crashLogStore()
        // Cleared first, so only this test's entries can appear.
        runBlocking { log.clear(); log.add("download", "Game (USA).zip: HTTP 403") }
        // The handler installed at start records an uncaught error.
        Thread { throw IllegalStateException("boom in worker") }.apply { start(); join() }
        openAbout(then = "Error log").use {
            waitText("Game (USA).zip: HTTP 403")
            waitText("IllegalStateException: boom in worker", substring = true)
            compose.onNodeWithText("Clear").performClick()
            // Clear empties the whole log, including the entry recorded from the thread.
            waitText("No errors recorded")
        }
    }
}
