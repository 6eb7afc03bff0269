/*
 * Checks the home screen and its routes under Robolectric. Every test marks onboarding done,
 * launches the main activity and waits for the home screen's "Instant download" entry. One test
 * opens each menu route and backs out, and one loads an item by URL, including a not-found case.
 * One signs in and out and checks the stored account and cookies. One checks that a dismissed
 * update banner stays hidden on the next launch.
 */
package io.github.lorvovik.emuhelper.ui.home

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.storage.AuthStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.di.PersistentCookieJar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A single store instance serves both setup writes and later reads of its flows.
     */
    private val settings = SettingsStore(context)

    private fun launchHome(): ActivityScenario<MainActivity> {
        runBlocking { settings.setOnboarded(true) }
        // Returns the scenario so callers close it with use, which ends the activity when the
        // block exits.
        return ActivityScenario.launch(MainActivity::class.java).also { await(hasText("Instant download")) }
    }

    /**
     * Fails after ms milliseconds, 20 seconds by default; the update test passes a shorter timeout
     * to prove that something is absent.
     */
    private fun await(matcher: SemanticsMatcher, ms: Long = 20_000) = compose.waitUntilAtLeastOneExists(matcher, ms)
    private fun await(text: String) = await(hasText(text, substring = true))
    /** Store writes from view models run their edit on the main thread, so it is pumped while waiting. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); condition() }
    /**
     * Matches by substring, so "Saved lists (" finds the entry whatever count it shows.
     */
    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performClick()
    private fun menu(label: String) {
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun menuEntriesOpenTheirRoutes() {
        // Each pair opens one route and names a node only that route shows. Back must return to
        // home after each pair, so the next one starts from the same screen.
        launchHome().use { scenario ->
            listOf<Pair<() -> Any, SemanticsMatcher>>(
                { click("Browse consoles") } to hasText("Choose consoles"),
                { click("Instant download") } to hasText("Choose consoles"),
                { click("Saved lists (") } to hasText("Saved lists"),
                { compose.onNodeWithContentDescription("Settings").performClick() } to hasText("Segments per file", true),
                { menu("Downloads") } to hasText("Pause"),
                { menu("Library") } to hasContentDescription("Refresh"),
                { menu("Search archive") } to hasText("Search the archive"),
                { menu("Sign in") } to hasText("Sign in with your archive account", true),
                { menu("Emulator setup") } to hasText("Some emulators need", true),
                { menu("About") } to hasText("Check for updates"),
            ).forEach { (open, target) ->
                open()
                await(target)
                // Back goes through the activity's dispatcher, the same path a system back press
                // takes.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                await(hasText("Instant download"))
            }
        }
    }

    @Test
    fun addByUrlLoadsItemIntoPicker() {
        launchHome().use {
            menu("Add from URL")
            click("Open")
            await("Enter an archive address")
            // A nonexistent identifier must show the not-found message and keep the field, so the
            // next step can replace its text.
            compose.onNodeWithText("Archive address or identifier").performTextInput("https://archive.org/details/no_such_item")
            click("Open")
            await("Item not found")
            compose.onNodeWithText("Archive address or identifier").performTextReplacement("https://archive.org/details/chd_psx")
            click("Open")
            // The picker must show the item's title and its game search field.
            await("Chd Psx")
            await("Search games")
        }
    }

    @Test
    fun signOutClearsSession() {
        launchHome().use { scenario ->
            menu("Sign in")
            compose.onNodeWithText("E-mail").performTextInput("tester@example.com")
            compose.onNodeWithText("Password").performTextInput("open-sesame-42")
            // Both the screen text and the button read "Sign in", so requiring a click action
            // picks the button.
            compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
            await("Signed in as tester@example.com")
            // A successful sign-in must leave persisted cookies for the archive host.
            assertTrue(PersistentCookieJar(context).hasCookiesFor("archive.org"))
            menu("Sign out")
            compose.onNodeWithText("Sign out").performClick()
            // Sign-out counts as done once the stored account is null and the cookie jar holds
            // nothing for the host. The main looper is idled inside the wait so those edits can
            // run.
            waitFor {
                runBlocking { AuthStore(context).account.first() } == null && !PersistentCookieJar(context).hasCookiesFor("archive.org")
            }
            compose.onNodeWithContentDescription("More").performClick()
            compose.onNodeWithText("Sign in").assertExists()
            compose.onNodeWithText("Signed in as", substring = true).assertDoesNotExist()
            // Signing in from home went back to that home, not to a second one: back leaves the app.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun dismissedUpdateIsNotOfferedAgain() {
        // Zeroing the last check and nag times and clearing the dismissed tag makes this launch
        // check for an update at once.
        runBlocking { settings.setLastUpdateCheck(0); settings.setLastUpdateNag(0); settings.setDismissedUpdateTag("") }
        launchHome().use {
            await("Update available: 0.9.1")
            compose.onNodeWithContentDescription("Dismiss").performClick()
            // Dismissing must store the offered tag.
            waitFor { runBlocking { settings.dismissedUpdateTag.first() } == "0.9.1" }
            compose.onNodeWithText("Update available", substring = true).assertDoesNotExist()
        }
        // Resetting only the check time forces a fresh check while the dismissed tag stays stored.
        runBlocking { settings.setLastUpdateCheck(0) }
        launchHome().use {
            // The check has run once lastUpdateCheck is positive. The banner then must not appear
            // within 2 seconds, so the await failing is the expected outcome.
            waitFor { runBlocking { settings.lastUpdateCheck.first() } > 0 }
            assertTrue(runCatching { await(hasText("Update available", true), 2_000) }.isFailure)
        }
    }
}
