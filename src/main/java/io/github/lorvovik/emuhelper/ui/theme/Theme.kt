/*
 * Wraps composable content in a Material 3 theme, choosing the dark or light scheme from
 * ThemeMode; SYSTEM asks the device's dark-mode setting.
 */
package io.github.lorvovik.emuhelper.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only primary and secondary are set; every other color role keeps the Material 3 default of its
 * scheme.
 */
private val LightColors = lightColorScheme(primary = Color(0xFF3F51B5), secondary = Color(0xFF00897B))
private val DarkColors = darkColorScheme(primary = Color(0xFF89B4FA), secondary = Color(0xFF94E2D5))

@Composable
fun EmuHelperTheme(mode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}
