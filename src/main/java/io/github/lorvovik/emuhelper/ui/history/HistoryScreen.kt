/*
 * Shows the download history as a list, newest first as HistoryViewModel.entries delivers it, with
 * a Clear action and a "Download again" button on each re-fetchable entry. The list is read as
 * Compose state from the view model's StateFlow. Clearing and re-staging both go through the view
 * model, and re-staging is followed by the onOpenRecipe navigation callback.
 */
package io.github.lorvovik.emuhelper.ui.history

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.formatSize
import java.text.DateFormat
import java.util.Date

@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    onOpenRecipe: () -> Unit,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    val entries by viewModel.entries.collectAsState()
    // Built on every recomposition with the locale's short date and time style, then used to
    // format each row's timestamp.
    val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    // Clear appears only when there is something to clear; once the store empties, the flow emits
    // an empty list and the empty message replaces the list.
    BackScaffold("Download history", onBack, actions = {
        if (entries.isNotEmpty()) TextButton(onClick = viewModel::clear) { Text("Clear") }
    }) { padding ->
        if (entries.isEmpty()) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No downloads yet.")
            }
        } else {
            LazyColumn(Modifier.padding(padding)) {
                // The headline falls back to the filename when the name is blank. The second line
                // joins console (or subfolder when console is blank), formatted size, status and
                // local time with " · " and drops blank parts, so a blank console and subfolder
                // gives "<size> · <status> · <time>".
                items(entries) { entry ->
                    ListItem(
                        headlineContent = { Text(entry.name.ifBlank { entry.filename }) },
                        supportingContent = {
                            Text(
                                listOf(
                                    entry.console.ifBlank { entry.subfolder },
                                    entry.sizeBytes.formatSize(),
                                    entry.status,
                                    dateFormat.format(Date(entry.timestampMillis)),
                                ).filter { it.isNotBlank() }.joinToString(" · ")
                            )
                        },
                        trailingContent = {
                            if (entry.identifier.isNotBlank()) {
                                // Entries without an identifier get no button. The entry is staged
                                // before onOpenRecipe navigates away.
                                TextButton(onClick = {
                                    viewModel.openRecipe(entry)
                                    onOpenRecipe()
                                }) { Text("Download again") }
                            }
                        },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
