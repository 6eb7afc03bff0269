/*
 * Exposes the crash log store's entries as a hot state flow for the error log screen and forwards
 * Clear to the store.
 */
package io.github.lorvovik.emuhelper.ui.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.storage.CrashLogStore
import io.github.lorvovik.emuhelper.data.storage.LogEntry
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class ErrorLogViewModel @Inject constructor(
    private val crashLogStore: CrashLogStore,
) : ViewModel() {

    /** Newest first, as the store keeps them. */
    val entries: StateFlow<List<LogEntry>> =
        crashLogStore.entries.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Runs in the view model scope; the list empties once the store emits its cleared entries.
     */
    fun clear() {
        viewModelScope.launch { crashLogStore.clear() }
    }
}
