/*
 * Shows the search-all screen and sends each picked result through a BrowseViewModel, which loads
 * that identifier into the picker before the pick route opens.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.browse.BrowseViewModel
import io.github.lorvovik.emuhelper.ui.search.SearchAllScreen

internal class SearchAllRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // hiltViewModel uses the current back stack entry as its owner by default, so this view
        // model lasts as long as this destination.
        val browseVm: BrowseViewModel = hiltViewModel()
        // Navigation is passed to the view model as a callback next to the screen's onError, so
        // the view model decides which one runs.
        SearchAllScreen(
            onResultClick = { identifier, title, onError ->
                browseVm.loadIdentifierIntoPicker(
                    identifier,
                    title,
                    { nav.navigate(Routes.pick(true)) },
                    onError,
                )
            },
            onBack = { nav.popBackStack() },
        )
    }
}
