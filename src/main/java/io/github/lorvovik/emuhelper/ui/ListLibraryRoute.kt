/*
 * Shows the list library screen and maps its fetch, back and browse callbacks onto navigation
 * between named routes.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.lists.ListLibraryScreen

internal class ListLibraryRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        ListLibraryScreen(
            onFetchNow = { nav.navigate("download_preview") },
            onBack = { nav.popBackStack() },
            onBrowseList = {
                nav.navigate("console_select") {
                    // Removing "list_library" itself before "console_select" is pushed means back
                    // from console select skips this screen.
                    popUpTo("list_library") { inclusive = true }
                }
            },
        )
    }
}
