/*
 * Click handler that stores the inverse of the checked state captured at construction under its
 * console key.
 */
package io.github.lorvovik.emuhelper.ui.browse

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ToggleConsoleSelection(
    private val selected: SnapshotStateMap<String, Boolean>,
    private val console: String,
    private val checked: Boolean,
) : () -> Unit {
    override fun invoke() {
        selected[console] = !checked
    }
}
