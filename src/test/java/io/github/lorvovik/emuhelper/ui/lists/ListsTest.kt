/*
 * Walks a saved list through its whole life. A full selection from an SNES scan is saved under a
 * name, then renamed, exported to a text file and deleted. The export request is answered with a
 * fake document result, so the written file can be read back and compared with the archive's own
 * listing of the item. The main-thread check is waived before each test and restored after it.
 */
package io.github.lorvovik.emuhelper.ui.lists

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ListsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 20_000)
    /**
     * Clicks by exact text, so "Save" does not also match "Save list" or "Saved lists".
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * This screen's overflow uses the "Menu" content description. waitForIdle lets the chosen
     * dialog or action settle before the next step.
     */
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        click(item)
        compose.waitForIdle()
    }

    /**
     * Compose's test recomposer resumes the save coroutine on the DataStore thread (a device resumes it on
     * the main thread), so navigation's main-thread check is waived.
     */
    @Before fun waiveMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
        override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
        override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
        override fun isMainThread() = true
    })

    /**
     * Restores the default delegate so the waiver does not leak into other tests in the same
     * process.
     */
    @After fun restoreMainThreadCheck() = ArchTaskExecutor.getInstance().setDelegate(null)

    @Test
    fun savedListIsNamedRenamedExportedAndDeleted() {
        runBlocking { SettingsStore(context).setOnboarded(true) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Stage a selection the way the picker does: scan SNES, select all, "Save list".
            await("Browse consoles")
            click("Browse consoles")
            // The console list scrolls, so SNES is brought into view before it is clicked.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("SNES"))
            click("SNES")
            // The button label counts the selected consoles, one here.
            click("Start Scan (1)")
            // More than one node reads "All", so requiring the Button role picks the select-all
            // button.
            val allButton = hasText("All") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
            compose.waitUntilAtLeastOneExists(allButton, 20_000)
            compose.onNode(allButton).performClick()
            click("Save list")

            await("List name")
            click("Save")
            // Saving with an empty name must show this error instead of saving.
            await("Enter a name for the list")
            compose.onNode(hasSetTextAction()).performTextInput("My SNES")
            click("Save")
            await("Saved lists (1)")
            click("Saved lists (1)")
            // The saved list must hold the three games the scan selected.
            await("3 games")
            compose.onNodeWithText("My SNES").assertExists()

            menu("Rename")
            compose.onNode(hasSetTextAction()).performTextReplacement("Favourites")
            click("Rename")
            await("Favourites")

            menu("Export as .txt")
            val out = File(context.cacheDir, "export.txt")
            scenario.onActivity {
                val shadow = shadowOf(it)
                // The export asks for a document through an activity-for-result intent, whose
                // EXTRA_TITLE suggests a file name built from the list name.
                val request = shadow.nextStartedActivityForResult
                assertEquals("Favourites.txt", request.intent.getStringExtra(Intent.EXTRA_TITLE))
                // Answers with a file URI in the cache folder, so the app writes the export where
                // the test can read it.
                shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
            }
            await("Exported \"Favourites\".")
            val files = runBlocking { RemoteSource(OkHttpClient()).listLink("https://archive.org/download/nointro-snes") }
            // Each exported line must be a download URL whose first two path segments are
            // "download" and the item identifier. The remaining segments give the file's path
            // within the item.
            val paths = out.readLines().map { line ->
                val segments = line.toHttpUrl().pathSegments
                assertEquals(listOf("download", "nointro-snes"), segments.take(2))
                segments.drop(2).joinToString("/")
            }
            // Both sides are sorted, so order does not matter, but every listed file must appear
            // exactly once.
            assertEquals(files.map { it.name }.sorted(), paths.sorted())

            menu("Delete")
            click("Delete")
            // Deleting the only list must leave the empty-state message.
            await("No saved lists yet.")
        }
    }
}
