/*
 * Formats a byte count with the largest fitting binary unit.
 */
package io.github.lorvovik.emuhelper.ui.common

import java.util.Locale

/** Bytes as "512 B", "1.5 KB", "12.3 MB" or "1.20 GB" (units of 1024). */
fun Long.formatSize(): String {
    val kb = 1024.0
    return when {
        // Example: 1536 is not below 1024 but is below 1048576, so it prints "1.5 KB". Locale.US
        // keeps a dot as the decimal separator.
        this < kb -> "$this B"
        this < kb * kb -> String.format(Locale.US, "%.1f KB", this / kb)
        this < kb * kb * kb -> String.format(Locale.US, "%.1f MB", this / (kb * kb))
        else -> String.format(Locale.US, "%.2f GB", this / (kb * kb * kb))
    }
}
