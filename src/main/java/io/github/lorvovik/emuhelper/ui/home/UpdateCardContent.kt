/*
 * Draws an update-available banner row for one UpdateChecker.UpdateInfo: an icon, the latest tag
 * with a hint line, a View button and a dismiss button. View only sets the caller-owned
 * showUpdateDialog flag to true, leaving the dialog to whatever reads that state. Dismiss calls
 * viewModel.dismissUpdate with this info's latestTag. All content uses the onPrimaryContainer
 * color.
 */
package io.github.lorvovik.emuhelper.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.lorvovik.emuhelper.data.source.UpdateChecker
import io.github.lorvovik.emuhelper.ui.common.Dimens

@Composable
internal fun ColumnScope.UpdateCardContent(
    viewModel: HomeViewModel,
    info: UpdateChecker.UpdateInfo,
    showUpdateDialog: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.cardPadding, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so contentDescription is null. Its size is Dimens.iconSmall plus
        // 4 dp.
        Icon(
            Icons.Default.NewReleases,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier.size(Dimens.iconSmall + 4.dp),
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column all width left after the icon, spacer and buttons, so
        // the two buttons stay at the row's end even with a long tag.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Update available: ${info.latestTag}",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleSmall,
            )
            // The hint uses the title's color at 80% alpha so it reads as secondary.
            Text(
                "Tap to see what's new",
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        TextButton(onClick = { showUpdateDialog.value = true }) { Text("View") }
        // The dismissal carries the specific latestTag, so the view model learns which release the
        // user dismissed, not just that a banner was closed.
        IconButton(onClick = { viewModel.dismissUpdate(info.latestTag) }) {
            Icon(Icons.Default.Close, contentDescription = "Dismiss")
        }
    }
}
