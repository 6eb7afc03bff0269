/*
 * Records in SettingsStore that first-run onboarding is finished. finish launches the write with
 * NonCancellable, so it goes on after viewModelScope is cancelled, and callers do not wait for it.
 */
package io.github.lorvovik.emuhelper.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val settings: SettingsStore,
) : ViewModel() {

    /** Records that onboarding is done; the write outlives this screen, which is popped right away. */
    fun finish() {
        viewModelScope.launch(NonCancellable) { settings.setOnboarded(true) }
    }
}
