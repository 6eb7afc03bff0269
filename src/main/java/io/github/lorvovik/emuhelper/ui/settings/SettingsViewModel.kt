package io.github.lorvovik.emuhelper.ui.settings

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.source.SpeedTester
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import io.github.lorvovik.emuhelper.ui.theme.ThemeMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settings: SettingsStore,
    private val speedTester: SpeedTester,
) : ViewModel() {

    /** [mbps] is the last result, [error] the last failure; at most one of them is set. */
    data class SpeedState(val running: Boolean = false, val mbps: Double? = null, val error: String? = null)

    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    // Initial values are the stores' defaults when a key is absent.
    val themeMode = settings.themeMode.state(ThemeMode.SYSTEM)
    val wifiOnly = settings.wifiOnly.state(false)
    val concurrency = settings.concurrency.state(2)
    val segments = settings.segments.state(16)
    val adaptiveEngine = settings.adaptiveEngine.state(true)
    val extractArchives = settings.extractArchives.state(false)
    val downloadFolder = settings.downloadFolder.state(null)

    private val _speed = MutableStateFlow(SpeedState())
    val speed: StateFlow<SpeedState> = _speed.asStateFlow()

    fun setThemeMode(mode: ThemeMode) = save { settings.setThemeMode(mode) }
    fun setWifiOnly(v: Boolean) = save { settings.setWifiOnly(v) }
    fun setConcurrency(n: Int) = save { settings.setConcurrency(n) }
    fun setSegments(n: Int) = save { settings.setSegments(n) }
    fun setAdaptiveEngine(v: Boolean) = save { settings.setAdaptiveEngine(v) }
    fun setExtractArchives(v: Boolean) = save { settings.setExtractArchives(v) }
    fun setDownloadFolder(uri: Uri?) = save { settings.setDownloadFolder(uri) }

    private fun save(block: suspend () -> Unit) {
        viewModelScope.launch { block() }
    }

    fun runSpeedTest() {
        if (_speed.value.running) return
        _speed.value = SpeedState(running = true)
        viewModelScope.launch {
            _speed.value = try {
                SpeedState(mbps = speedTester.run())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SpeedState(error = e.message ?: "Speed test failed")
            }
        }
    }
}
