/*
 * Drives the update check and install as a small state machine exposed through one state flow. A
 * check goes from Idle through Checking to UpToDate, Available or Failed, and an install goes from
 * Available through Installing back to Available or to Failed. Each action sets its busy state at
 * once, then finishes in a coroutine on the view model scope.
 */
package io.github.lorvovik.emuhelper.ui.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.BuildConfig
import io.github.lorvovik.emuhelper.data.source.AppUpdater
import io.github.lorvovik.emuhelper.data.source.UpdateChecker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class AboutViewModel @Inject constructor(
    private val updateChecker: UpdateChecker,
    private val appUpdater: AppUpdater,
) : ViewModel() {

    sealed interface UpdateState {
        data object Idle : UpdateState
        data object Checking : UpdateState
        data object UpToDate : UpdateState
        data class Available(val info: UpdateChecker.UpdateInfo) : UpdateState
        data class Installing(val info: UpdateChecker.UpdateInfo) : UpdateState
        data class Failed(val msg: String) : UpdateState
    }

    /**
     * The version name followed by the version code in parentheses.
     */
    val version = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"

    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    fun check() {
        // Set before the coroutine starts, so the screen shows the spinner and disables the button
        // straight away.
        _state.value = UpdateState.Checking
        viewModelScope.launch {
            _state.value = try {
                // A null result from the checker means there is no newer release, which maps to
                // UpToDate.
                updateChecker.check()?.let { UpdateState.Available(it) } ?: UpdateState.UpToDate
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UpdateState.Failed(e.message ?: "Update check failed")
            }
        }
    }

    /** Downloads the offered APK and starts the installer; back to Available once the installer is up. */
    fun install() {
        // Does nothing unless an update is currently offered.
        val info = (_state.value as? UpdateState.Available)?.info ?: return
        _state.value = UpdateState.Installing(info)
        viewModelScope.launch {
            _state.value = try {
                appUpdater.downloadAndInstall(info)
                UpdateState.Available(info)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UpdateState.Failed(e.message ?: "Update failed")
            }
        }
    }
}
