/*
 * Walks the emulator setup flow end to end under Robolectric. The test opens setup from the More
 * menu, picks Eden, and answers each system document picker with files made in a temporary folder.
 * pick returns a file URI as the result of the last activity the screen started, and await waits
 * for the status text that follows. Copies are checked on disk under the staging folder. A second
 * visit confirms that the intro step with its Continue button is skipped.
 */
package io.github.lorvovik.emuhelper.ui.setup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.MainActivity
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class EmulatorSetupTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Matches by substring, so status lines with more text around the expected words still count;
     * gives up after 20 seconds.
     */
    private fun await(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 20_000)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Answers the system document picker the screen just launched with [file]. */
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) = scenario.onActivity {
        val shadow = shadowOf(it)
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun keysAndFirmwareLandInStagingFolder() {
        val staging = tmp.newFolder("staging")
        // Known contents, compared after the copy to prove the file itself landed.
        val keys = tmp.newFile("prod.keys").apply { writeText("header_key = 00") }
        val wrong = tmp.newFile("notes.txt").apply { writeText("x") }
        val firmware = tmp.newFile("firmware.zip")
        // Two entries, one inside a subfolder, each holding its own name as content, so reading
        // b.nca shows which entry was placed there.
        ZipOutputStream(firmware.outputStream()).use { zip ->
            listOf("a.nca", "sub/b.nca").forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()); zip.closeEntry() }
        }
        runBlocking { SettingsStore(context).setOnboarded(true) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            await("Browse consoles")
            compose.onNodeWithContentDescription("More").performClick()
            click("Emulator setup")
            click("Continue")
            click("Eden")

            click("Choose staging folder")
            pick(scenario, staging)
            await("Staging folder: staging")
            click("Pick keys files")
            // A file not named as a keys file must be rejected with a message and leave no copy,
            // which the check after the good pick confirms.
            pick(scenario, wrong)
            await("notes.txt is not a keys file")
            click("Pick keys files")
            pick(scenario, keys)
            await("Copied: prod.keys")
            assertEquals("header_key = 00", File(staging, "Eden/keys/prod.keys").readText())
            assertFalse(File(staging, "Eden/keys/notes.txt").exists())

            click("Continue to firmware")
            click("Pick firmware")
            pick(scenario, firmware)
            // The count covers both entries, including the nested one.
            await("Placed 2 file(s)")
            // The entry from sub/ lands flat in Eden/firmware, without its subfolder.
            assertEquals("sub/b.nca", File(staging, "Eden/firmware/b.nca").readText())
            click("Continue")
            await("Your files are in the staging folder staging")
            await("Firmware: staging/Eden/firmware/")

            // Skipping firmware also reaches the instructions.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            click("Skip")
            await("Your files are in the staging folder staging")

            // Continue stored the seen flag: the next visit opens straight at the emulator picker.
            click("Done")
            await("Browse consoles")
            compose.onNodeWithContentDescription("More").performClick()
            click("Emulator setup")
            await("Eden")
            // No Continue button means the intro step was not shown again.
            compose.onNodeWithText("Continue").assertDoesNotExist()
        }
    }
}
