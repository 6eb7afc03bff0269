/*
 * Draws the first-run welcome page and the IntroPage layout, which CoachScreen also uses. The Get
 * started button first asks OnboardingViewModel to record that onboarding is done, then calls
 * onFinish. The write is launched, not awaited.
 */
package io.github.lorvovik.emuhelper.ui.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.ScreenColumn

/** First-run introduction. */
@Composable
fun OnboardingScreen(
    onFinish: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    IntroPage(
        "Welcome to EmuHelper",
        "EmuHelper lists the game files of the archive's collections, console by console.",
        "Pick the games you want, save them as lists, and download them in the background.",
        "Only download games you are allowed to own.",
        button = "Get started",
    ) {
        viewModel.finish()
        onFinish()
    }
}

/** A first-use page without a top bar: a heading, [lines] of text and one full-width button. */
@Composable
internal fun IntroPage(heading: String, vararg lines: String, button: String, onClick: () -> Unit) {
    // Scaffold supplies its content padding, which goes to ScreenColumn together with sectionGap.
    Scaffold { padding ->
        ScreenColumn(padding, Dimens.sectionGap) {
            Text(heading, style = MaterialTheme.typography.headlineSmall)
            // The lines appear in the order given, one Text each. With no lines, only the heading
            // and button are shown.
            lines.forEach { Text(it) }
            Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(button) }
        }
    }
}
