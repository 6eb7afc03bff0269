/*
 * Draws the screen where the staged games are given a name and saved as a list, plus the small
 * composables behind its fixed labels and icons. SaveListScreen reads the staged games from
 * ListViewModel and calls saveStaged from the Save button. It then either leaves through onDone or
 * marks the name field as wrong. The title, icons and button labels are drawn through
 * SaveListSlots rather than inline.
 */
package io.github.lorvovik.emuhelper.ui.lists

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.Dimens
import io.github.lorvovik.emuhelper.ui.common.formatSize
import kotlinx.coroutines.launch

/** Names the staged games and saves them as a list; a blank name is refused. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaveListScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    viewModel: ListViewModel = hiltViewModel(),
) {
    val staged by viewModel.staged.collectAsState()
    // The typed name survives configuration changes through rememberSaveable. The error flag below
    // uses plain remember, so it resets to false when the screen is recreated.
    var name by rememberSaveable { mutableStateOf("") }
    var nameError by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The back arrow and the Cancel button both call onBack without saving anything.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { SaveListSlots.title(currentComposer, 0) },
                navigationIcon = { IconButton(onClick = onBack) { SaveListSlots.backIcon(currentComposer, 0) } },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .padding(horizontal = Dimens.screenHorizontal)
                .fillMaxSize(),
        ) {
            // Any edit clears the error, so the red state lasts only until the user types again.
            OutlinedTextField(
                value = name,
                onValueChange = {
                    name = it
                    nameError = false
                },
                label = { SaveListSlots.nameLabel(currentComposer, 0) },
                leadingIcon = { SaveListSlots.nameIcon(currentComposer, 0) },
                isError = nameError,
                supportingText = { if (nameError) Text("Enter a name for the list") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // This line is recomputed from staged on each recomposition. With nothing staged it
            // reads "0 games", and Save is still allowed, because only the name is checked.
            Text(
                "${staged.size} games · ${staged.sumOf { it.size }.formatSize()}",
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(vertical = Dimens.itemGap),
            )
            // weight(1f) gives the list all the height left in the Column, which keeps the button
            // row on screen however many games are staged.
            LazyColumn(Modifier.weight(1f)) {
                items(staged) { game ->
                    ListItem(
                        headlineContent = { Text(game.name) },
                        supportingContent = { Text("${game.size.formatSize()} · ${game.console}") },
                    )
                }
            }
            // spacedBy with Alignment.End packs both buttons against the right edge, with itemGap
            // between them.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.itemGap),
                horizontalArrangement = Arrangement.spacedBy(Dimens.itemGap, Alignment.End),
            ) {
                // this is the button's RowScope, which the cancelLabel slot needs as its receiver.
                TextButton(onClick = onBack) { SaveListSlots.cancelLabel(this, currentComposer, 0) }
                Button(onClick = {
                    scope.launch {
                        // The coroutine waits until saveStaged has stored the list before calling
                        // onDone. A false result, which means a blank name, turns the field red
                        // instead. The scope belongs to this composition, so leaving the screen
                        // cancels a pending save.
                        if (viewModel.saveStaged(name)) onDone() else nameError = true
                    }
                }) { SaveListSlots.saveLabel(this, currentComposer, 0) }
            }
        }
    }
}

// Contents of the six shared lambdas of `SaveListSlots`, called through the `SaveList...Slot`
// classes.

@Composable
fun SaveListTitle() {
    Text("Save list")
}

/**
 * The arrow gets a spoken label, while the decorative icons below pass null.
 */
@Composable
fun SaveListBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}

@Composable
fun SaveListNameLabel() {
    Text("List name")
}

@Composable
fun SaveListNameIcon() {
    Icon(Icons.Filled.Edit, contentDescription = null)
}

@Composable
fun RowScope.SaveListSaveLabel() {
    Icon(Icons.Filled.Check, contentDescription = null)
    // The spacer separates the check icon from the text by the same gap that sits between the
    // buttons.
    Spacer(Modifier.width(Dimens.itemGap))
    Text("Save")
}

@Composable
fun RowScope.SaveListCancelLabel() {
    Text("Cancel")
}
