/*
 * Holds activity-level state: the start route, chosen once from the onboarding flag, plus the
 * theme and disclaimer flags mirrored from the settings store as hot state flows. Until the
 * store's first values arrive, the first frame sees the stated defaults.
 */
package io.github.lorvovik.emuhelper.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

/** Activity-wide state: where the app starts, the theme, and the setup disclaimer flag. */
@HiltViewModel
class AppShellViewModel @Inject constructor(
    private val settings: SettingsStore,
    scanStateHolder: ScanStateHolder,
) : ViewModel() {

    private val _startDestination = MutableStateFlow<String?>(null)

    /** null until the onboarding flag is read; read once, so finishing onboarding does not rebuild the graph. */
    val startDestination: StateFlow<String?> = _startDestination

    /**
     * Collected eagerly, so the store is read as soon as the view model exists rather than when
     * the UI first subscribes.
     */
    val themeMode: StateFlow<ThemeMode> =
        settings.themeMode.stateIn(viewModelScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)

    /** Once true, emulator setup opens at the emulator picker. */
    val seenSetupDisclaimer: StateFlow<Boolean> =
        settings.seenSetupDisclaimer.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        viewModelScope.launch {
            _startDestination.value = if (settings.hasOnboarded.first()) "home" else "onboarding"
        }
    }

    /**
     * The write is asynchronous, so seenSetupDisclaimer turns true only once the store emits the
     * new value.
     */
    fun markDisclaimerSeen() {
        viewModelScope.launch { settings.setSeenSetupDisclaimer(true) }
    }
}
