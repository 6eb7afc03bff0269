/*
 * Wraps the Material 3 Scaffold so every screen shares one top bar layout with an optional back
 * arrow. BackScaffold passes its slots straight through. ColumnScaffold nests ScreenColumn inside
 * it, giving a column that fills the screen, scrolls vertically and is spaced by Dimens.
 * ScreenColumn applies the Scaffold padding before the scroll and the horizontal and vertical
 * margins after it, so the margins scroll with the content while the bars stay clear. Content must
 * use the PaddingValues it receives, as ScreenColumn does, or it would sit under the bars.
 */
package io.github.lorvovik.emuhelper.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.Dp

/** A Scaffold whose top bar shows [title] and, when [onBack] is given, a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackScaffold(
    title: String,
    onBack: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    // TopAppBar is experimental in Material 3, hence the opt-in on this function. A null onBack
    // leaves the navigation slot empty instead of showing an inert arrow. The bottom bar, snackbar
    // host and button slots default to empty lambdas, so callers pass only the ones they use.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
                actions = actions,
            )
        },
        bottomBar = bottomBar,
        snackbarHost = snackbarHost,
        floatingActionButton = floatingActionButton,
        content = content,
    )
}

/** [BackScaffold] around a [ScreenColumn]. */
@Composable
fun ColumnScaffold(
    title: String,
    onBack: (() -> Unit)?,
    vertical: Dp = Dimens.itemGap,
    gap: Dp = Dimens.itemGap,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) = BackScaffold(title, onBack, actions) { ScreenColumn(it, vertical, gap, content) }

/** The screens' scrolling column inside the Scaffold's [padding]. */
@Composable
fun ScreenColumn(
    padding: PaddingValues,
    vertical: Dp = Dimens.itemGap,
    gap: Dp = Dimens.itemGap,
    content: @Composable ColumnScope.() -> Unit,
) = Column(
    Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())
        .padding(horizontal = Dimens.screenHorizontal, vertical = vertical),
    verticalArrangement = Arrangement.spacedBy(gap),
    content = content,
)
