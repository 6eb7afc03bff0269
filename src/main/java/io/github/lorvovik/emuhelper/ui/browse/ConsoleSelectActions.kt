/*
 * Draws the action bar of the console selection screen: two text buttons that set the flag of
 * every listed console to true or false, and a primary button that starts a scan. The caller owns
 * the shared selection map; this composable writes to it and reads it back to count the chosen
 * entries. Starting a scan first saves the chosen set through the view model, then passes the same
 * set to onStartScan.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.lorvovik.emuhelper.ui.common.Dimens

@Composable
fun ConsoleSelectActions(
    selected: SnapshotStateMap<String, Boolean>,
    viewModel: ConsoleSelectViewModel,
    onStartScan: (Set<String>) -> Unit,
    sortedConsoles: State<List<String>>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.screenHorizontal, vertical = Dimens.itemGap),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Only keys in the current sorted list are written; map entries for any other console
            // keep their value.
            TextButton(
                onClick = { sortedConsoles.value.forEach { selected[it] = true } },
            ) { Text("Select All") }
            TextButton(
                onClick = { sortedConsoles.value.forEach { selected[it] = false } },
            ) { Text("Deselect All") }
        }

        // Counts every true entry in the map, listed or not; reading the snapshot map here makes
        // the label and enabled state follow each toggle, so three checked consoles give Start
        // Scan (3).
        val selCount = selected.count { it.value }
        Button(
            onClick = {
                val toScan = selected.filterValues { sel -> sel }.keys.toSet()
                viewModel.saveSelectedConsoles(toScan)
                onStartScan(toScan)
            },
            enabled = selCount > 0,
            modifier = Modifier.height(Dimens.buttonMinHeight),
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) {
            Text(
                text = if (selCount > 0) "Start Scan ($selCount)" else "Select Consoles",
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
