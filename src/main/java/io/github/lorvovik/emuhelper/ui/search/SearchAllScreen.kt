/*
 * Search screen for the archive. The query field, spinner, messages, results and disclaimer dialog
 * all read one state object from SearchViewModel, and every user action goes back to it as a call.
 * A search starts from the keyboard's search key or from the trailing icon. Tapping a result hands
 * its identifier and title to onResultClick, along with a callback through which the caller
 * reports an opening error that this screen keeps locally.
 */
package io.github.lorvovik.emuhelper.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.BackScaffold
import io.github.lorvovik.emuhelper.ui.common.Dimens

@Composable
fun SearchAllScreen(
    onResultClick: (String, String, (String) -> Unit) -> Unit,
    onBack: () -> Unit,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // This error is kept here rather than in the view model. remember drops it when the screen is
    // recreated, and each new tap on a result clears it.
    var openError by remember { mutableStateOf<String?>(null) }

    BackScaffold("Search the archive", onBack) { padding ->
        Column(Modifier.padding(padding).padding(Dimens.screenHorizontal)) {
            OutlinedTextField(
                value = state.query,
                onValueChange = viewModel::setQuery,
                label = { Text("Item name or keywords") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
                trailingIcon = {
                    IconButton(onClick = viewModel::search) { Icon(Icons.Filled.Search, "Search") }
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // The spinner sits above any results without hiding them.
            if (state.loading) CircularProgressIndicator(Modifier.padding(16.dp))
            (state.error ?: openError)?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = Dimens.itemGap))
            }
            // searched keeps this message hidden before the first search, and the loading check
            // hides it while a new search runs.
            if (state.searched && !state.loading && state.results.isEmpty()) {
                Text("No items found.", modifier = Modifier.padding(vertical = Dimens.itemGap))
            }
            LazyColumn {
                // Items are keyed by identifier, so the results must not repeat one, because
                // LazyColumn refuses duplicate keys.
                items(state.results, key = { it.identifier }) { result ->
                    ListItem(
                        headlineContent = { Text(result.title) },
                        supportingContent = { Text(result.identifier) },
                        modifier = Modifier.clickable {
                            openError = null
                            // The third argument lets the caller report back: calling it with a
                            // message shows that message above the results.
                            onResultClick(result.identifier, result.title) { openError = it }
                        },
                    )
                    HorizontalDivider()
                }
            }
        }
    }

    if (state.showDisclaimer) {
        AlertDialog(
            onDismissRequest = viewModel::dismissDisclaimer,
            title = { Text("Before you search") },
            text = {
                Text(
                    "Results come from the archive's public collections, not from this app. " +
                        "Only download what you have the right to use."
                )
            },
            confirmButton = { TextButton(onClick = viewModel::acceptDisclaimer) { Text("I understand") } },
            dismissButton = { TextButton(onClick = viewModel::dismissDisclaimer) { Text("Cancel") } },
        )
    }
}
