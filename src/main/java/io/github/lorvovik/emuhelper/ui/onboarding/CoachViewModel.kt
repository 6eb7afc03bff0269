/*
 * Exposes the stored tips-seen flag straight from SettingsStore and sets it to true. The write is
 * launched with NonCancellable, so it keeps going after viewModelScope is cancelled.
 */
package io.github.lorvovik.emuhelper.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class CoachViewModel @Inject constructor(
    private val settings: SettingsStore,
) : ViewModel() {

    val seenCoach: Flow<Boolean> = settings.seenCoach

    /** The write outlives this screen, which is popped right away. */
    fun markSeen() {
        viewModelScope.launch(NonCancellable) { settings.setSeenCoach(true) }
    }
}
