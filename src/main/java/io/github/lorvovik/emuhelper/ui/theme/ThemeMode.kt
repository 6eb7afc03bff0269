package io.github.lorvovik.emuhelper.ui.theme

/** Stored by name in settings; SYSTEM follows the device's dark-mode setting. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
