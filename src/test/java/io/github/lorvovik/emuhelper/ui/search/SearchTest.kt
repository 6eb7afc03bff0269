/*
 * Tests archive search. A full run through the main activity accepts the search disclaimer, lists
 * the results and opens one item in the picker. The picker's view model must then hold only that
 * item's files, under the console the catalog maps it to. A second test mounts the search screen
 * alone with a stubbed index that returns a single item. It checks that opening an item the host
 * no longer has shows an error and leaves the scan state empty.
 */
package io.github.lorvovik.emuhelper.ui.search

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.browse.BrowseViewModel
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h1600dp")
class SearchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Polls for up to 20 seconds; text matching is exact unless substring is set.
     */
    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun searchListsMatchesAndOpensItemInPicker() {
        val settings = SettingsStore(app)
        // Clearing the disclaimer flag makes the disclaimer appear before the first search runs.
        runBlocking { settings.setOnboarded(true); settings.setSeenSearchDisclaimer(false) }
        val s = ActivityScenario.launch(MainActivity::class.java)
        waitText("Browse consoles")
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Search archive").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("xbox360 digital")
        rule.onNodeWithContentDescription("Search").performClick()
        waitText("Before you search")
        rule.onNodeWithText("I understand").performClick()
        // Keeps polling until exactly seven result rows match, not just until some do.
        rule.waitUntil(20_000) {
            rule.onAllNodesWithText("microsoft_xbox360_digital_part", substring = true).fetchSemanticsNodes().size == 7
        }
        // Accepting the disclaimer must persist the flag so the disclaimer is not shown again.
        assertTrue(runBlocking { settings.seenSearchDisclaimer.first() })

        val id = "microsoft_xbox360_digital_part3"
        rule.onNodeWithText(id).performClick()
        waitText("3 total files")
        rule.onNodeWithText("Download").assertExists()
        var browse: BrowseViewModel? = null
        // Fetching the view model from the activity's store returns the same instance the picker
        // screen used.
        s.onActivity { browse = ViewModelProvider(it)[BrowseViewModel::class.java] }
        val files = browse!!.scannedFiles.value
        // There must be exactly one console key, equal to the one the catalog derives from the
        // identifier, and every file must come from the chosen item.
        assertEquals(setOf("xbox360"), files.keys)
        assertEquals(Catalog.consoleForIdentifier(id), files.keys.single())
        assertTrue(files.values.single().all { it.identifier == id })
    }

    @Test
    fun openingUnknownItemShowsError() {
        val settings = SettingsStore(app)
        // With the disclaimer marked as seen, the first search runs without the dialog.
        runBlocking { settings.setSeenSearchDisclaimer(true) }
        // The search index still lists an item the host no longer has.
        val index = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("""{"response":{"docs":[{"identifier":"no_such_item","title":"Gone"}]}}""".toResponseBody("application/json".toMediaType()))
                .build()
        }.build()
        val holder = ScanStateHolder()
        // The browse view model is built by hand around a fresh holder, so the test can read the
        // holder directly after the failed open.
        val browse = BrowseViewModel(app, RemoteSource(OkHttpClient()), holder, HistoryStore(app))
        var opened = false
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                // opened becomes true only if the success callback runs; the error callback goes
                // straight through to the screen.
                SearchAllScreen(
                    onResultClick = { id, title, onError -> browse.loadIdentifierIntoPicker(id, title, { opened = true }, onError) },
                    onBack = {},
                    viewModel = SearchViewModel(index, RemoteSource(OkHttpClient()), settings),
                )
            }
        }
        // The search goes to the stubbed client, whose interceptor answers every request with the
        // one-result JSON above and never reaches the network.
        rule.onNode(hasSetTextAction()).performTextInput("gone")
        rule.onNodeWithContentDescription("Search").performClick()
        waitText("Gone")
        rule.onNodeWithText("Gone").performClick()
        waitText("Item not found: no_such_item")
        // The success callback must not have run, and the holder must still have no scanned files.
        assertTrue(!opened && holder.scannedFiles.value.isEmpty())
    }
}
