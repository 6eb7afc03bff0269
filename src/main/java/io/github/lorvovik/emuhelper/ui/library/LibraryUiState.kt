/*
 * Library screen state, starting as loading with no folders or error.
 */
package io.github.lorvovik.emuhelper.ui.library

data class LibraryUiState(
    val loading: Boolean = true,
    val folders: List<LibraryFolder> = emptyList(),
    val error: String? = null,
    val empty: Boolean = false,
) {
    /**
     * Totals are recomputed from the folders on every read.
     */
    val totalFiles: Int get() = folders.sumOf { it.count }
    val totalSize: Long get() = folders.sumOf { it.totalSize }
}
