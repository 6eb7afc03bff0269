/*
 * Walks first-run onboarding in the real MainActivity. firstRun clears the onboarded flag, and
 * optionally the coach flag, before launch, then taps from the welcome screen to the sign-in
 * choice. One test signs in, first with a rejected password and then an accepted one. It checks
 * the stored account, the archive.org cookies and both flags once the coach tips are dismissed.
 * The other test skips sign-in and shows that the coach tips appear only while the coach flag is
 * unset.
 */
package io.github.lorvovik.emuhelper.ui

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class OnboardingLoginTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val settings = SettingsStore(context)

    /** Launches as on a first run (the coach flag is left as it is unless [resetCoach]) and passes onboarding. */
    private fun firstRun(resetCoach: Boolean = true): ActivityScenario<MainActivity> {
        // Written before launch so the activity starts as on a first run.
        runBlocking { settings.setOnboarded(false); if (resetCoach) settings.setSeenCoach(false) }
        return ActivityScenario.launch(MainActivity::class.java).also {
            await("Welcome to EmuHelper")
            compose.onNodeWithText("Get started").performClick()
            await("Skip for now")
        }
    }

    /**
     * Matches substrings, so a longer message that contains the text counts.
     */
    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 20_000)

    /**
     * The click-action matcher picks the button among all the nodes that show the "Sign in" text.
     */
    private fun signIn() = compose.onNode(hasText("Sign in") and hasClickAction()).performClick()

    @Test
    fun firstRunSignsInThroughCoachToHome() {
        firstRun().use {
            signIn()
            await("Enter your e-mail and password")
            // No archive.org cookies exist before a sign-in has succeeded.
            assertFalse(PersistentCookieJar(context).hasCookiesFor("archive.org"))
            compose.onNodeWithText("E-mail").performTextInput("tester@example.com")
            compose.onNodeWithText("Password").performTextInput("wrong")
            signIn()
            await("Incorrect email or password.")
            // A rejected sign-in stores no account.
            assertEquals(null, runBlocking { AuthStore(context).account.first() })
            compose.onNodeWithText("Password").performTextReplacement("open-sesame-42")
            signIn()
            await("Quick tips")
            compose.onNodeWithText("Got it").performClick()
            await("Browse consoles")
            assertEquals("tester@example.com", runBlocking { AuthStore(context).account.first() })
            // A successful sign-in leaves archive.org cookies in the persistent jar, which a new
            // jar instance can see.
            assertTrue(PersistentCookieJar(context).hasCookiesFor("archive.org"))
            assertTrue(runBlocking { settings.hasOnboarded.first() && settings.seenCoach.first() })
        }
    }

    @Test
    fun skipGoesThroughExplainerAndCoachShowsOnce() {
        firstRun().use {
            compose.onNodeWithText("Skip for now").performClick()
            await("Without an account")
            compose.onNodeWithText("Continue").performClick()
            await("Quick tips")
            compose.onNodeWithText("Got it").performClick()
            await("Browse consoles")
        }
        // The second run keeps the coach flag the first run set, so after the explainer the app
        // goes straight to home with no tips.
        firstRun(resetCoach = false).use {
            compose.onNodeWithText("Skip for now").performClick()
            compose.onNodeWithText("Continue").performClick()
            await("Browse consoles")
            compose.onNodeWithText("Quick tips").assertDoesNotExist()
        }
    }
}
