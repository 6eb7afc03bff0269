package io.github.lorvovik.emuhelper

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import io.github.lorvovik.emuhelper.ui.AppNavHost
import io.github.lorvovik.emuhelper.ui.AppShellViewModel
import io.github.lorvovik.emuhelper.ui.theme.EmuHelperTheme

class MainActivity : Hilt_MainActivity() {

    private val shell: AppShellViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val themeMode by shell.themeMode.collectAsState()
            EmuHelperTheme(themeMode) {
                AppNavHost(shell)
            }
        }
    }
}
