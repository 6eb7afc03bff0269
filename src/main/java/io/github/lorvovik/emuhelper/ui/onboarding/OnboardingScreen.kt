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
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** First-run introduction. */
@Composable
fun OnboardingScreen(
    onFinish: () -> Unit,
    viewModel: OnboardingViewModel = hiltViewModel(),
) {
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.sectionGap),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemGap),
        ) {
            Text("Welcome to EmuHelper", style = MaterialTheme.typography.headlineSmall)
            Text("EmuHelper lists the game files of the archive's collections, console by console.")
            Text("Pick the games you want, save them as lists, and download them in the background.")
            Text("Only download games you are allowed to own.")
            Button(
                onClick = {
                    viewModel.finish()
                    onFinish()
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Get started") }
        }
    }
}
