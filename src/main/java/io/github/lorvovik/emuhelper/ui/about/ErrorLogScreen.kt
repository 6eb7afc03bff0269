/*
 * Shows the error log collected from the view model as a lazy list, with a Clear action in the top
 * bar, or a centred message when there are no entries. Each row shows the entry's
 * epoch-millisecond timestamp, formatted, and its tag as a header above the message text.
 */
package io.github.lorvovik.emuhelper.ui.about

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Captured errors, newest first, with a Clear action. */
@Composable
fun ErrorLogScreen(
    onBack: () -> Unit,
    viewModel: ErrorLogViewModel = hiltViewModel(),
) {
    val entries by viewModel.entries.collectAsState()
    // Remembered so the formatter is built once per composition instead of on every recomposition;
    // it uses the device locale and default time zone.
    val timeFormat = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }

    // Clear is disabled while the log is empty, so the action is only offered when there is
    // something to remove.
    BackScaffold("Error log", onBack, actions = {
        TextButton(onClick = viewModel::clear, enabled = entries.isNotEmpty()) { Text("Clear") }
    }) { padding ->
        if (entries.isEmpty()) {
            // The scaffold's padding is applied in both branches, so content is not drawn under
            // the top bar.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("No errors recorded")
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                items(entries) { entry ->
                    Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap)) {
                        // The header reads the formatted time, two spaces, then the tag.
                        Text(
                            "${timeFormat.format(Date(entry.timestampMillis))}  ${entry.tag}",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Text(entry.message, style = MaterialTheme.typography.bodySmall)
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}
