package io.github.lorvovik.emuhelper.ui.lists

import androidx.compose.material3.SnackbarHostState

import io.github.lorvovik.emuhelper.data.model.GameList

/**
 * Shows a confirmation snackbar after a list's custom folder is reverted to the default.
 */
internal suspend fun showRevertedSnackbar(snackbar: SnackbarHostState, list: GameList) {
    // Suspends until the snackbar is dismissed, so callers launch it.
    snackbar.showSnackbar("Reverted to default folder for \"${list.name}\".")
}
