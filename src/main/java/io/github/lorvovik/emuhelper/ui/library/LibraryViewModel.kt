/*
 * Scans the chosen download folder, or app storage when none is set, into folders of files and
 * matches each file to the history by name to get its recorded MD5. It verifies a file by hashing
 * it and comparing. All UI state sits in one MutableStateFlow: refresh replaces it wholesale,
 * while verify edits single files through updateFile, matched by URI string. Disk work runs on
 * Dispatchers.IO.
 */
package io.github.lorvovik.emuhelper.ui.library

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class LibraryViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsStore,
    private val historyStore: HistoryStore,
) : ViewModel() {

    private val _state = MutableStateFlow(LibraryUiState())
    val state: StateFlow<LibraryUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // The spinner shows at once. Because the whole state is replaced when the scan ends,
        // earlier verify results are not carried over.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            _state.value = try {
                val folders = withContext(Dispatchers.IO) { scan() }
                LibraryUiState(loading = false, folders = folders, empty = folders.isEmpty())
            } catch (e: Exception) {
                // Any scan failure becomes the on-screen error, with a fixed text when the
                // exception has no message.
                LibraryUiState(loading = false, error = e.message ?: "Cannot read the download folder.")
            }
        }
    }

    /** Lists each console subfolder of the download folder with its files. */
    private suspend fun scan(): List<LibraryFolder> {
        // Newest entry wins for a file downloaded more than once.
        val history = historyStore.entries.first().reversed().associateBy { it.filename.substringAfterLast('/') }
        val tree = settings.downloadFolder.first()
        val root = when {
            // With no folder chosen, the scan falls back to app-specific external storage, or to
            // internal files when that is unavailable. A tree URI that cannot be opened gives
            // null, which leads to the IOException below.
            tree == null -> DocumentFile.fromFile(context.getExternalFilesDir(null) ?: context.filesDir)
            else -> DocumentFile.fromTreeUri(context, tree)
        } ?: throw IOException("Cannot open the download folder.")
        // Only direct subdirectories of the root are read, one level deep, so loose files in the
        // root are ignored. Names sort case-insensitively, with a missing name treated as "", and
        // folders left with no files are dropped.
        return root.listFiles().filter { it.isDirectory }.sortedBy { it.name.orEmpty().lowercase() }
            .map { dir ->
                val files = dir.listFiles()
                    .filter { it.isFile }
                    .sortedBy { it.name.orEmpty().lowercase() }
                    .map { f ->
                        val entry = history[f.name.orEmpty()]
                        // history is keyed by the last path segment of each entry's filename.
                        // associateBy keeps the last duplicate, and the list was reversed, so for
                        // two stored "game.zip" entries the first one in store order supplies the
                        // MD5.
                        LibraryFile(
                            name = f.name.orEmpty(),
                            sizeBytes = f.length(),
                            locator = f.uri.toString(),
                            tracked = entry != null,
                            referenceMd5 = entry?.md5.orEmpty(),
                        )
                    }
                LibraryFolder(dir.name.orEmpty(), files)
            }
            .filter { it.files.isNotEmpty() }
    }

    /** Computes the file's MD5 and compares it with the one the history recorded. */
    fun verify(file: LibraryFile) {
        // Marks the file as running before hashing starts, so the spinner appears at once.
        updateFile(file.locator) { it.copy(verifyState = VerifyState.RUNNING) }
        viewModelScope.launch {
            // Any failure opening or reading the file gives null, which becomes ERROR. A blank
            // reference gives NO_REFERENCE, with the computed hash kept.
            val md5 = withContext(Dispatchers.IO) { runCatching { md5Of(Uri.parse(file.locator)) }.getOrNull() }
            updateFile(file.locator) {
                when {
                    md5 == null -> it.copy(verifyState = VerifyState.ERROR)
                    it.referenceMd5.isBlank() -> it.copy(verifyState = VerifyState.NO_REFERENCE, computedMd5 = md5)
                    // Case is ignored, so a reference in upper-case hex still matches the
                    // lower-case result of md5Of.
                    md5.equals(it.referenceMd5, ignoreCase = true) -> it.copy(verifyState = VerifyState.MATCH, computedMd5 = md5)
                    else -> it.copy(verifyState = VerifyState.MISMATCH, computedMd5 = md5)
                }
            }
        }
    }

    /**
     * Rewrites every file whose locator matches. If a refresh dropped the file in the meantime,
     * nothing changes.
     */
    private fun updateFile(locator: String, change: (LibraryFile) -> LibraryFile) = _state.update { s ->
        s.copy(folders = s.folders.map { folder ->
            folder.copy(files = folder.files.map { if (it.locator == locator) change(it) else it })
        })
    }

    private fun md5Of(uri: Uri): String {
        val digest = MessageDigest.getInstance("MD5")
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use {
            // Reads in 1 MiB chunks, so a large file is never held whole in memory.
            val buf = ByteArray(1024 * 1024)
            while (true) {
                val n = it.read(buf)
                if (n == -1) break
                digest.update(buf, 0, n)
            }
        }
        // Each of the 16 digest bytes becomes two lower-case hex digits, 32 characters in all.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
