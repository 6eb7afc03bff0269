/*
 * Shows the one-time tips page or skips it. It reads the seen flag from CoachViewModel and draws
 * nothing while the flag is unknown. It goes straight to onDone when the flag is true and
 * otherwise shows IntroPage, whose button records the flag and then leaves.
 */
package io.github.lorvovik.emuhelper.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel

/** The short first-use guide; shown once, then it passes straight on. */
@Composable
fun CoachScreen(
    onDone: () -> Unit,
    viewModel: CoachViewModel = hiltViewModel(),
) {
    // null until the flag is read, so nothing flashes when the guide was already seen.
    val seen = viewModel.seenCoach.collectAsState(initial = null).value
    if (seen == true) {
        // LaunchedEffect keyed on Unit calls onDone once, after this composition, rather than
        // during composition or on every recomposition.
        LaunchedEffect(Unit) { onDone() }
        return
    }
    if (seen == null) return
    IntroPage(
        "Quick tips",
        "1. Browse consoles: pick consoles, scan their collections, then choose games.",
        "2. Save your choice as a list for later, or use Instant download to start right away.",
        "3. Downloads run in the background; the ⋮ menu has the library, search and emulator setup.",
        button = "Got it",
    ) {
        viewModel.markSeen()
        onDone()
    }
}
