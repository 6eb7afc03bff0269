package io.github.lorvovik.emuhelper.ui.setup

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.util.zip.ZipInputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class FirmwareUiState(val busy: Boolean = false, val placed: Int = 0, val error: String? = null)

@HiltViewModel
class EmulatorSetupFirmwareViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val settings: SettingsStore,
) : ViewModel() {

    private val _state = MutableStateFlow(FirmwareUiState())
    val state: StateFlow<FirmwareUiState> = _state.asStateFlow()

    /** Puts the picked firmware into <staging>/<emulator>/firmware/: a .zip unpacked, any other file as it is. */
    fun importFirmware(emulator: String, uri: Uri) {
        _state.value = FirmwareUiState(busy = true)
        viewModelScope.launch {
            _state.value = try {
                val folder = settings.setupStagingFolder.first()
                    ?: throw IllegalStateException("Choose a staging folder on the keys step first.")
                val count = withContext(Dispatchers.IO) {
                    val dir = stagingDir(appContext, folder, emulator, "firmware")
                    val name = displayName(appContext, uri)
                    val input = appContext.contentResolver.openInputStream(uri)
                        ?: throw IllegalStateException("Cannot read $name")
                    if (name.endsWith(".zip", ignoreCase = true)) {
                        var n = 0
                        ZipInputStream(input).use { zip ->
                            while (true) {
                                val entry = zip.nextEntry ?: break
                                if (entry.isDirectory) continue
                                // Flattened into firmware/: only the entry's base name is kept.
                                writeFile(appContext, dir, entry.name.substringAfterLast('/'), zip)
                                n++
                            }
                        }
                        n
                    } else {
                        input.use { writeFile(appContext, dir, name, it) }
                        1
                    }
                }
                FirmwareUiState(placed = count)
            } catch (e: Exception) {
                FirmwareUiState(error = e.message ?: "Import failed.")
            }
        }
    }
}
