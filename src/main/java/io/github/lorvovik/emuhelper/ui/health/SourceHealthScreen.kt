/*
 * Lists each console's catalog links and whether they answered, grouped under a header with a
 * reachable count. SourceHealthViewModel runs the check and exposes results and running. The
 * Re-check action is disabled during a run, and a progress bar sits above the list. The previous
 * results stay on screen until the new map replaces them.
 */
package io.github.lorvovik.emuhelper.ui.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens

/** Each console's catalog links, reachable or failing with the reason. */
@Composable
fun SourceHealthScreen(
    onBack: () -> Unit,
    viewModel: SourceHealthViewModel = hiltViewModel(),
) {
    val results by viewModel.results.collectAsState()
    val running by viewModel.running.collectAsState()

    BackScaffold("Source health", onBack, actions = {
        TextButton(onClick = viewModel::run, enabled = !running) { Text("Re-check") }
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The bar is indeterminate, because the checker reports no partial progress here.
            if (running) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn(Modifier.fillMaxSize()) {
                // Each console adds a header item, then one item per link, to the same list, in
                // the map's iteration order.
                results.forEach { (console, links) ->
                    item(key = "h_$console") {
                        // Falls back to the raw console key when the catalog has no display name
                        // for it. Example: 3 of 4 links ok reads "… — 3/4 reachable".
                        Text(
                            "${Catalog.CONSOLES[console]?.display ?: console} — " +
                                "${links.count { it.ok }}/${links.size} reachable",
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(
                                start = Dimens.screenHorizontal,
                                end = Dimens.screenHorizontal,
                                top = Dimens.sectionGap,
                                bottom = 4.dp,
                            ),
                        )
                    }
                    items(links) { link ->
                        Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.screenHorizontal, vertical = 4.dp)) {
                            Text(link.url, style = MaterialTheme.typography.bodySmall)
                            // Failing links show their reason in the error color; working ones
                            // show "OK" in the primary color.
                            Text(
                                if (link.ok) "OK" else "Failing: ${link.reason}",
                                style = MaterialTheme.typography.labelMedium,
                                color = if (link.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                }
            }
        }
    }
}
