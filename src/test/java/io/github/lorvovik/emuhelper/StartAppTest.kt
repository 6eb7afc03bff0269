/*
 * Starts the real MainActivity under Robolectric at a fixed 360x640dp xhdpi size with native
 * graphics, so views actually draw. The first launch must reach the onboarding welcome; its
 * semantic texts are printed and its decor view is rendered to a PNG. The onboarded flag is then
 * written to the settings store, and a second launch must land on home. The two launches share
 * only persisted settings, so the screen each one starts on is decided by that single flag write
 * between them.
 */
package io.github.lorvovik.emuhelper

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app's start; also the README's start command: prints the first screen's texts and saves target/screenshot.png. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Walks the unmerged semantics tree depth first, a node's own texts before its children's, so
     * the printed order follows the tree rather than the screen position.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    @Test
    fun firstStartShowsOnboardingThenHome() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntilAtLeastOneExists(hasText("Welcome to EmuHelper"), 20_000)
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the view's laid-out pixel size; at xhdpi the 360dp width comes
                // to 720 px.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Samples every fourth pixel on both axes; a 720x1280 px view gives 180 x 320 =
                // 57,600 samples.
                val colors = (0 until bitmap.height step 4).flatMap { y -> (0 until bitmap.width step 4).map { bitmap.getPixel(it, y) } }
                // More than two distinct colours rules out a frame that is empty or only two-tone.
                assertTrue("screenshot is blank", colors.toSet().size > 2)
                // The path is relative to the test run's working directory, so the target folder
                // must already exist there.
                File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        // Written straight to the store, outside any activity, so that the next launch reads the
        // user as onboarded.
        runBlocking { SettingsStore(ApplicationProvider.getApplicationContext()).setOnboarded(true) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntilAtLeastOneExists(hasText("Browse consoles"), 20_000)
        }
    }
}
