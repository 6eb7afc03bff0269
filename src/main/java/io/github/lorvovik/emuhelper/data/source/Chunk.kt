package io.github.lorvovik.emuhelper.data.source

/** A byte range of the file, claimable by one worker at a time. */
data class Chunk(
    val index: Int,
    val start: Long,  // inclusive
    val end: Long,    // inclusive
) {
    /**
     * Both ends are inclusive, so start 0 and end 1023 give 1024 bytes.
     */
    val length: Long get() = end - start + 1
}
