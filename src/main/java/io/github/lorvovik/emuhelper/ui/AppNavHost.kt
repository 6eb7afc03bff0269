/*
 * Builds the navigation graph once the shell view model has settled the start route. Each route
 * string maps to a screen, or to a destination object invoked with the nav controller. Routes pass
 * data through path and query arguments, except the scan flow, which uses the previous entry's
 * saved state. The sign-in path ends in coach, which clears the whole back stack so home becomes
 * the root.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.github.lorvovik.emuhelper.ui.browse.ConsoleSelectScreen
import io.github.lorvovik.emuhelper.ui.home.HomeScreen
import io.github.lorvovik.emuhelper.ui.login.CreateAccountGuideScreen
import io.github.lorvovik.emuhelper.ui.login.SkipExplainerScreen
import io.github.lorvovik.emuhelper.ui.onboarding.CoachScreen

/** The app's navigation graph. Nothing is drawn until the start destination is known. */
@Composable
fun AppNavHost(shell: AppShellViewModel) {
    val start = shell.startDestination.collectAsState().value ?: return
    // Created only after the start route is known, and remembered so it survives recomposition.
    val nav = rememberNavController()
    NavHost(nav, startDestination = start) {
        // Each destination object is invoked with the AnimatedContentScope receiver and the back
        // stack entry, which keeps screen wiring out of this graph.
        composable("onboarding") { entry -> OnboardingDestination(nav)(this, entry) }
        // next defaults to "home", so a plain "login" route still has a target.
        composable(
            "login?next={next}",
            arguments = listOf(navArgument("next") { type = NavType.StringType; defaultValue = "home" }),
            content = LoginDestinationContent(nav).content,
        )
        composable("coach") {
            // Onboarding, login and the explainer are all behind; home becomes the only entry.
            CoachScreen(onDone = { nav.navigate("home") { popUpTo(nav.graph.id) { inclusive = true } } })
        }
        composable("skip_explainer") {
            // Continue moves on to coach, which then clears this screen from the stack; back
            // returns to the previous screen.
            SkipExplainerScreen(onContinue = { nav.navigate("coach") }, onBack = { nav.popBackStack() })
        }
        composable("create_account_guide") {
            CreateAccountGuideScreen(onBack = { nav.popBackStack() })
        }
        // Every action pushes onto the stack, so pressing back on each target returns here.
        composable("home") {
            HomeScreen(
                onBrowse = { nav.navigate("console_select") },
                onInstant = { nav.navigate("console_select?instant=true") },
                onLists = { nav.navigate("list_library") },
                onOpenDownloads = { nav.navigate("download") },
                onLibrary = { nav.navigate("library") },
                onSearchArchive = { nav.navigate("search") },
                onSignIn = { nav.navigate(Routes.login("home")) },
                onEmulatorSetup = {
                    // Read at the click, so a change does not rebuild the graph.
                    nav.navigate(if (shell.seenSetupDisclaimer.value) "emulator_setup_pick_emulator" else "emulator_setup_disclaimer")
                },
                onSettings = { nav.navigate("settings") },
                onAbout = { nav.navigate("about") },
                onOpenPicker = { nav.navigate(Routes.pick(true)) },
            )
        }
        // instant is optional and defaults to false, so "console_select" and
        // "console_select?instant=true" both land here. The consoles are copied into an ArrayList
        // because the saved-state handle stores only Bundle-compatible types. Both values are
        // written before navigate, so the scan entry finds them when it starts.
        composable(
            "console_select?instant={instant}",
            arguments = listOf(navArgument("instant") { type = NavType.BoolType; defaultValue = false }),
        ) { entry ->
            val instant = entry.arguments?.getBoolean("instant") ?: false
            // ScanDestination reads both values from this (its previous) entry.
            ConsoleSelectScreen(
                onStartScan = { consoles ->
                    entry.savedStateHandle["consoles"] = ArrayList(consoles)
                    entry.savedStateHandle["instant"] = instant
                    nav.navigate("scan")
                },
                onBack = { nav.popBackStack() },
            )
        }
        composable("scan") { entry -> ScanDestination(nav)(this, entry) }
        // instant has no default here, so every route into this screen must carry it in the path.
        composable(
            "pick/{instant}",
            arguments = listOf(navArgument("instant") { type = NavType.BoolType }),
        ) { entry -> GamePickerDestination(nav)(this, entry) }
        composable("save_list") { entry -> SaveListDestination(nav)(this, entry) }
        composable("download_preview") { entry -> DownloadPreviewRoute(nav)(this, entry) }
        composable("download") { entry -> DownloadRoute(nav)(this, entry) }
        composable("history") { entry -> HistoryDestination(nav)(this, entry) }
        composable("list_library") { entry -> ListLibraryRoute(nav)(this, entry) }
        composable("library") { entry -> LibraryDestination(nav)(this, entry) }
        composable("settings") { entry -> SettingsDestination(nav)(this, entry) }
        composable("search") { entry -> SearchAllRoute(nav)(this, entry) }
        composable("about") { entry -> AboutDestination(nav)(this, entry) }
        composable("source_health") { entry -> SourceHealthDestination(nav)(this, entry) }
        composable("error_log") { entry -> ErrorLogDestination(nav)(this, entry) }
        // Only this destination receives the shell, the same view model whose seenSetupDisclaimer
        // home reads at click time.
        composable("emulator_setup_disclaimer") { entry -> EmulatorSetupDisclaimerDestination(shell, nav)(this, entry) }
        composable("emulator_setup_pick_emulator") { entry -> EmulatorSetupPickEmulatorDestination(nav)(this, entry) }
        // Built once and shared by the three setup routes. The emulator segment is required, so
        // each of those routes must carry it in the path.
        val emulatorArg = listOf(navArgument("emulator") { type = NavType.StringType })
        composable("emulator_setup_keys/{emulator}", arguments = emulatorArg) { entry ->
            EmulatorSetupKeysDestination(nav)(this, entry)
        }
        composable("emulator_setup_firmware/{emulator}", arguments = emulatorArg) { entry ->
            EmulatorSetupFirmwareDestination(nav)(this, entry)
        }
        composable("emulator_setup_instructions/{emulator}", arguments = emulatorArg) { entry ->
            EmulatorSetupInstructionsDestination(nav)(this, entry)
        }
    }
}
