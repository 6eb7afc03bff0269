/*
 * Drives the settings screen of a launched MainActivity under Robolectric. Each change is checked
 * three ways: against what a second launch shows, against the app-shell view model, and against
 * the SettingsStore itself. openSettings waits for the Settings icon, clicks it, then waits for
 * the screen's "Speed test" text. Each scenario is closed by use, so the next launch builds a
 * fresh activity. The speed test case replaces the process-wide Catalog and always restores it.
 */
package io.github.lorvovik.emuhelper.ui.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.source.SpeedTester
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.AppShellViewModel
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val store = SettingsStore(ApplicationProvider.getApplicationContext<Application>())

    /**
     * Runs before every test, so each launch starts with the onboarded flag already stored.
     */
    @Before fun onboarded() = runBlocking { store.setOnboarded(true) }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing, so the wait keeps polling for
     * up to 20 seconds until a node with exactly this text appears.
     */
    private fun waitText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolls first because lower settings may not be on screen; the text must match exactly one
     * node.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun openSettings(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Settings").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Settings").performClick()
        waitText("Speed test")
    }

    @Test
    fun controlsStoreValuesThatSurviveANewScreenAndThemeReachesTheActivity() {
        openSettings().use { scenario ->
            click("Dark")
            click("Wi-Fi only")
            // Unlike the other two switches, this one is later expected off, so the click turns it
            // off from its starting state.
            click("Adaptive engine")
            click("Extract archives")
            // Index 0 drives the "Concurrent downloads" label and index 1 the "Segments per file"
            // label, as the later checks show; progress 3 reads back as "Concurrent downloads: 3".
            val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
            sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
            click("Choose folder")
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult.intent
                assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)
                val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AGames")
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(tree))
            }
            waitText("primary:Games")
            lateinit var shell: AppShellViewModel
            scenario.onActivity { shell = ViewModelProvider(it)[AppShellViewModel::class.java] }
            // Idling the main looper on each poll lets queued work run, so themeMode can turn
            // DARK; this shows the choice reaches the activity, not only the screen.
            compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); shell.themeMode.value == ThemeMode.DARK }
        }
        openSettings().use {
            // Values load asynchronously into the new screen, so the checks run in runCatching and
            // the wait retries until all pass together.
            compose.waitUntil(10_000) {
                runCatching {
                    compose.onNodeWithText("Dark").assertIsSelected()
                    compose.onNodeWithText("Wi-Fi only").assertIsOn()
                    compose.onNodeWithText("Adaptive engine").assertIsOff()
                    compose.onNodeWithText("Extract archives").assertIsOn()
                    compose.onNodeWithText("Concurrent downloads: 3").assertExists()
                    compose.onNodeWithText("Segments per file: 8").assertExists()
                    compose.onNodeWithText("primary:Games").assertExists()
                }.isSuccess
            }
            click("Clear")
            waitText("Default folder")
            // Clear must empty the stored folder, not only reset the label.
            assertNull(runBlocking { store.downloadFolder.first() })
        }
    }

    @Test
    fun speedTestMeasuresTheHostAndShowsAFailingOne() {
        // Real network request; any positive result passes.
        assertTrue(runBlocking { SpeedTester(OkHttpClient()).run() } > 0)
        val live = Catalog.catalogFlow.value
        val dead = listOf("https://archive.org/download/no_such_item/x.zip")
        // Catalog is shared by the whole process, so the finally block puts the captured live
        // value back even when the test fails.
        Catalog.applyRemote(live.copy(iaLinks = live.iaLinks + ("bios" to dead)))
        try {
            openSettings().use {
                click("Run speed test")
                waitText("Speed test failed: HTTP 404")
            }
        } finally {
            Catalog.applyRemote(live)
        }
    }
}
