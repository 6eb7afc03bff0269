/*
 * Shows every catalog console as a checkable row with a colour dot, a display name and a favourite
 * toggle, keeping the checked set in a remembered map. The map is seeded once from the last saved
 * selection. It is handed, together with the ordered key list, to the bottom action bar that
 * starts the scan. Favourites come from the view model, whose list order already puts them first,
 * while names and colours come from the shared catalog flow.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens
import kotlinx.coroutines.flow.first

/** "console_select": choose the consoles to scan; the last choice is restored. */
@Composable
fun ConsoleSelectScreen(
    onStartScan: (Set<String>) -> Unit,
    onBack: () -> Unit,
    viewModel: ConsoleSelectViewModel = hiltViewModel(),
) {
    // Kept as a State object rather than delegated, because the bottom bar is passed the State
    // itself.
    val sortedConsoles = viewModel.consoles.collectAsState()
    val favorites by viewModel.favorites.collectAsState()
    val catalog by Catalog.catalogFlow.collectAsState()
    // Maps console key to checked; a missing key counts as unchecked, as the row's == true test
    // shows.
    val selected = remember { mutableStateMapOf<String, Boolean>() }

    // Only the first stored selection is used, and only while nothing is checked yet, so a
    // selection made before the store answers is kept.
    LaunchedEffect(Unit) {
        if (selected.isEmpty()) viewModel.lastSelected.first().forEach { selected[it] = true }
    }

    BackScaffold(
        "Choose consoles",
        onBack,
        bottomBar = {
            Surface(tonalElevation = 4.dp) {
                ConsoleSelectActions(selected, viewModel, onStartScan, sortedConsoles)
            }
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Keyed by console key, so rows keep their identity when toggling a favourite reorders
            // the list.
            items(sortedConsoles.value, key = { it }) { key ->
                val checked = selected[key] == true
                // One toggle, built per row, serves both the row click and the checkbox, so the
                // two act the same.
                val toggle = ToggleConsoleSelection(selected, key, checked)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = toggle)
                        .padding(horizontal = Dimens.screenHorizontal, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = checked, onCheckedChange = { toggle() })
                    Box(
                        Modifier.size(12.dp).background(
                            Color(catalog.consoleColors[key] ?: 0xFF6C7086),
                            CircleShape,
                        )
                    )
                    Spacer(Modifier.width(Dimens.itemGap))
                    // Falls back to the raw key when the catalog has no entry for it.
                    Text(
                        catalog.consoles[key]?.display ?: key,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    IconButton(onClick = ToggleFavoriteAction(viewModel, key)) {
                        FavoriteIcon(key in favorites)
                    }
                }
            }
        }
    }
}
