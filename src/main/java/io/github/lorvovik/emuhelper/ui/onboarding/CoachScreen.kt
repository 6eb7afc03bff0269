package io.github.lorvovik.emuhelper.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** The short first-use guide; shown once, then it passes straight on. */
@Composable
fun CoachScreen(
    onDone: () -> Unit,
    viewModel: CoachViewModel = hiltViewModel(),
) {
    // null until the flag is read, so nothing flashes when the guide was already seen.
    val seen = viewModel.seenCoach.collectAsState(initial = null).value
    if (seen == true) {
        LaunchedEffect(Unit) { onDone() }
        return
    }
    if (seen == null) return
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.sectionGap),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemGap),
        ) {
            Text("Quick tips", style = MaterialTheme.typography.headlineSmall)
            Text("1. Browse consoles: pick consoles, scan their collections, then choose games.")
            Text("2. Save your choice as a list for later, or use Instant download to start right away.")
            Text("3. Downloads run in the background; the ⋮ menu has the library, search and emulator setup.")
            Button(
                onClick = {
                    viewModel.markSeen()
                    onDone()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Got it") }
        }
    }
}
