package io.github.lorvovik.emuhelper.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** How to make an account on the archive host; the steps only. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateAccountGuideScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create an account") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap),
            verticalArrangement = Arrangement.spacedBy(Dimens.itemGap),
        ) {
            Text("1. In a browser, open archive.org and choose \"Sign up\".")
            Text("2. Enter your e-mail address, a password and a screen name.")
            Text("3. Confirm your e-mail address with the link the archive sends you.")
            Text("4. Come back here and sign in with that e-mail and password.")
        }
    }
}
