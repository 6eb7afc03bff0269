package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.login.LoginScreen

/**
 * Content of the `login?next={next}` destination: shows the login screen and
 * continues to the `next` route (default `home`) afterwards.
 */
internal class LoginDestinationContent(
    private val navController: NavHostController
) {

    /**
     * A missing next argument falls back to home.
     */
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
        val next = entry.arguments?.getString("next") ?: "home"
        LoginScreen(
            onLoggedIn = {
                navController.navigate(next) {
                    // Pop by the route pattern rather than the filled-in route to match the login
                    // destination, and remove it inclusively so Back from the next screen skips
                    // login.
                    popUpTo("login?next={next}") { inclusive = true }
                    // A next already below login (home, when signing in from its menu) is reused, not stacked twice.
                    launchSingleTop = true
                }
            },
            onSkip = {
                // Skipping on the way to the coach shows the explainer first and keeps login on the stack
                if (next == "coach") {
                    navController.navigate("skip_explainer")
                } else {
                    navController.navigate(next) {
                        popUpTo("login?next={next}") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            },
            onCreateAccount = {
                navController.navigate("create_account_guide")
            }
        )
    }
}
