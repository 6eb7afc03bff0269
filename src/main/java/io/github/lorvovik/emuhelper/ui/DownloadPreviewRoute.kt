/*
 * Shows the download preview screen as a navigation destination and turns its confirm and back
 * callbacks into moves on the shared NavHostController.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.download.DownloadPreviewScreen

internal class DownloadPreviewRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DownloadPreviewScreen(
            onConfirm = { needsLogin ->
                if (needsLogin) {
                    nav.navigate(Routes.login("download"))
                } else {
                    nav.navigate("download")
                }
            },
            onBack = { nav.popBackStack() },
        )
    }
}
