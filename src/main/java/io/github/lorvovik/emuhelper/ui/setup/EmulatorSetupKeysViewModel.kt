package io.github.lorvovik.emuhelper.ui.setup

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class KeysUiState(val imported: List<String> = emptyList(), val error: String? = null)

@HiltViewModel
class EmulatorSetupKeysViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val settings: SettingsStore,
) : ViewModel() {

    val stagingFolder: StateFlow<Uri?> =
        settings.setupStagingFolder.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _state = MutableStateFlow(KeysUiState())
    val state: StateFlow<KeysUiState> = _state.asStateFlow()

    fun setStagingFolder(uri: Uri) {
        viewModelScope.launch { settings.setSetupStagingFolder(uri) }
    }

    /** Copies the picked *.keys files into <staging>/<emulator>/keys/; any other file is refused. */
    fun importKeys(emulator: String, uris: List<Uri>) {
        viewModelScope.launch {
            val imported = _state.value.imported.toMutableList()
            var error: String? = null
            try {
                val folder = settings.setupStagingFolder.first()
                    ?: throw IllegalStateException("Choose a staging folder first.")
                withContext(Dispatchers.IO) {
                    val dir = stagingDir(appContext, folder, emulator, "keys")
                    for (uri in uris) {
                        val name = displayName(appContext, uri)
                        if (!name.endsWith(".keys", ignoreCase = true)) {
                            error = "$name is not a keys file (expected prod.keys or title.keys)."
                            continue
                        }
                        val input = appContext.contentResolver.openInputStream(uri)
                            ?: throw IllegalStateException("Cannot read $name")
                        input.use { writeFile(appContext, dir, name, it) }
                        if (name !in imported) imported += name
                    }
                }
            } catch (e: Exception) {
                error = e.message ?: "Import failed."
            }
            _state.value = KeysUiState(imported, error)
        }
    }
}
