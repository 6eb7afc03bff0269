package io.github.lorvovik.emuhelper.ui.library

/** One file inside a system folder. */
data class LibraryFile(
    val name: String,
    val sizeBytes: Long,
    val locator: String,
    val tracked: Boolean,
    val referenceMd5: String,
    val verifyState: VerifyState = VerifyState.NONE,
    val computedMd5: String = "",
)
