package io.github.lorvovik.emuhelper.ui.library

/** One system folder and its files. */
data class LibraryFolder(
    val name: String,
    val files: List<LibraryFile>,
) {
    /**
     * Recomputed from the files on each read; an empty folder totals 0 bytes.
     */
    val totalSize: Long get() = files.sumOf { it.sizeBytes }
    val count: Int get() = files.size
}
