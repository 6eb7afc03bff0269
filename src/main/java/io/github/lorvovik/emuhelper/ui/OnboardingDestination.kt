package io.github.lorvovik.emuhelper.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import io.github.lorvovik.emuhelper.ui.onboarding.OnboardingScreen

/**
 * Encapsulates the onboarding composable destination.
 *
 * The [navController] reference is needed to navigate away after completion.
 */
class OnboardingDestination(private val navController: NavHostController) {

    /**
     * The "onboarding" passed to popUpTo must match the route this destination is registered
     * under, or onboarding stays on the stack.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OnboardingScreen(
            onFinish = {
                // After completing onboarding, go to the login route for "coach"
                // and remove onboarding from the back stack so back doesn't return to it
                navController.navigate(Routes.login("coach")) {
                    popUpTo("onboarding") { inclusive = true }
                }
            },
        )
    }
}
