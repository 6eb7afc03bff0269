/*
 * The dp sizes the screens share, kept in one place so spacing stays consistent.
 */
package io.github.lorvovik.emuhelper.ui.common

import androidx.compose.ui.unit.dp

/** Shared spacing and sizes of the screens. */
object Dimens {
    val screenHorizontal = 16.dp
    val itemGap = 8.dp
    val sectionGap = 16.dp
    val cardPadding = 16.dp
    val large = 24.dp
    val xLarge = 32.dp
    /**
     * 48dp is the common minimum touch target height for buttons.
     */
    val buttonMinHeight = 48.dp
    val sidebarWidth = 120.dp
    val chipIcon = 18.dp
    val iconSmall = 16.dp
    val iconLarge = 40.dp
}
