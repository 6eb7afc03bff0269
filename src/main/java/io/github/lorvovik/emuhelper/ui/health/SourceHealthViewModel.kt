/*
 * Runs SourceHealthChecker and keeps its results grouped by console, with a flag that marks a run
 * in progress.
 */
package io.github.lorvovik.emuhelper.ui.health

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.source.SourceHealthChecker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class SourceHealthViewModel @Inject constructor(
    private val checker: SourceHealthChecker,
) : ViewModel() {

    private val _results = MutableStateFlow<Map<String, List<SourceHealthChecker.LinkHealth>>>(emptyMap())
    /** Console key -> its links' results, in catalog order. */
    val results: StateFlow<Map<String, List<SourceHealthChecker.LinkHealth>>> = _results.asStateFlow()

    private val _running = MutableStateFlow(false)
    val running: StateFlow<Boolean> = _running.asStateFlow()

    init {
        // A check starts as soon as the view model is created, so the screen opens with one under
        // way.
        run()
    }

    fun run() {
        // The flag is checked and set before launching, so taps during a run are ignored rather
        // than starting parallel checks.
        if (_running.value) return
        _running.value = true
        viewModelScope.launch {
            try {
                // groupBy keeps consoles in the order they first appear in the checker's list.
                _results.value = checker.check().groupBy { it.console }
            } finally {
                // finally clears the flag even if check() throws or the scope is cancelled, so
                // Re-check is enabled again.
                _running.value = false
            }
        }
    }
}
