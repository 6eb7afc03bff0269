package io.github.lorvovik.emuhelper.data.source

import java.security.MessageDigest

/**
 * Incrementally accumulates an MD5 of a multi-chunk file AS chunks complete,
 * so the whole-file MD5 finalizes near the moment the last bytes land instead
 * of re-reading the whole file from disk.
 *
 * MD5 is inherently sequential, so it can only be fed in file order. Chunks
 * may complete out of order, so this holds completed chunk indices until the
 * in-order prefix can be advanced.
 *
 * Thread-safety: every public method synchronizes on the same private
 * monitor, so [onChunkDone] may be called from any thread. The shared
 * [MessageDigest] is not thread-safe and the `byIndex[nextIndex]` scan reads
 * and mutates [nextIndex], so the whole mutation block is serialized.
 *
 * Bounded: hashing is a single forward pointer [nextIndex] over the
 * index-sorted chunk list. Each in-order completion is hashed exactly once
 * and then dropped from `pendingDone`, so that set never exceeds the count of
 * out-of-order holes. A chunk whose length is negative or does not fit in an
 * `Int` flips [failed] instead of being read.
 *
 * Failure isolation: ANY read or digest error flips [failed] and the MD5
 * simply isn't produced ([digestIfComplete] returns null).
 *
 * @param totalSize total file length in bytes (sum of chunk lengths).
 * @param chunks the file's chunks (any order; sorted internally by index).
 * @param reader reads `length` bytes at absolute `start` offset.
 * @param digest the [MessageDigest] to feed. Defaults to a fresh
 *   `MessageDigest.getInstance("MD5")`.
 */
class IncrementalMd5Accumulator(
    private val totalSize: Long,
    chunks: List<Chunk>,
    private val reader: (Long, Int) -> ByteArray,
    private val digest: MessageDigest = MessageDigest.getInstance("MD5"),
) {
    /**
     * onChunkDone matches its index against positions in this sorted list. Chunk indices are
     * therefore expected to run 0 until chunks.size with no gaps or repeats.
     */
    private val byIndex: List<Chunk> = chunks.sortedBy { it.index }
    private val pendingDone = HashSet<Int>()

    /**
     * Position in [byIndex] of the next chunk to be fed into [digest]; every
     * chunk before it has already been hashed.
     */
    private var nextIndex = 0

    /**
     * Cumulative bytes fed into [digest] across the lifetime of this
     * accumulator. [digestIfComplete] requires `hashedBytes == totalSize` in
     * addition to `nextIndex == byIndex.size`.
     */
    private var hashedBytes: Long = 0L
    private var failed = false

    /** Single monitor guarding [pendingDone], [nextIndex], [hashedBytes],
     *  [failed] and [digest]. */
    private val lock = Any()

    /** Bytes hashed so far. */
    fun markBytes(): Long = synchronized(lock) { hashedBytes }

    /** True once any read or digest error has disabled the accumulator. */
    val isFailed: Boolean
        get() = synchronized(lock) { failed }

    /**
     * Notify the accumulator that the chunk at [index] has completed.
     * Triggers catch-up hashing of any contiguous in-order chunks that are
     * now eligible.
     *
     * A chunk whose length is negative or larger than `Int.MAX_VALUE` flips
     * [failed] and skips the read.
     */
    fun onChunkDone(index: Int) {
        synchronized(lock) {
            if (failed) return
            // An index outside the chunk list is dropped silently and never marks the accumulator
            // failed.
            if (index !in byIndex.indices) return
            // A chunk that's already behind the watermark was already
            // hashed (idempotent guard against a duplicate onChunkDone
            // call). Ignore it.
            if (index < nextIndex) return
            // A chunk ahead of the watermark waits here. The set also absorbs a repeated call for
            // a chunk still waiting.
            pendingDone.add(index)
            // Advance the contiguous prefix as far as it will go.
            while (nextIndex < byIndex.size && pendingDone.contains(nextIndex)) {
                val c = byIndex[nextIndex]
                val len = c.length
                // For example, a 3_000_000_000-byte chunk exceeds Int.MAX_VALUE (2_147_483_647),
                // so it can never be read into one array.
                if (len !in 0L..Int.MAX_VALUE.toLong()) {
                    // Refuse to read a chunk that can't fit in a ByteArray.
                    failed = true
                    // Every later call stops at the failed check, so the chunk left in pendingDone
                    // is never processed.
                    return
                }
                try {
                    val bytes = reader(c.start, len.toInt())
                    if (bytes.size.toLong() != len) {
                        // Short read -> the on-disk file disagrees with the chunk.
                        // Can't trust an incremental MD5.
                        failed = true
                        return
                    }
                    digest.update(bytes, 0, bytes.size)
                } catch (_: Exception) {
                    // Any disk/digest failure is non-fatal: flip to failed.
                    failed = true
                    return
                }
                // The byte count and cursor advance only after a successful update, so hashedBytes
                // always equals the summed lengths of chunks before nextIndex.
                hashedBytes += len
                pendingDone.remove(nextIndex)
                nextIndex++
            }
        }
    }

    /**
     * Returns the finalized lowercase-hex MD5 ONLY when every chunk has been
     * hashed AND the cumulative bytes fed match [totalSize] exactly.
     *
     * Returns null if the accumulator failed, hashing is incomplete, there
     * are no chunks, or [totalSize] is not positive.
     */
    fun digestIfComplete(): String? = synchronized(lock) {
        if (failed) return@synchronized null
        if (nextIndex != byIndex.size) return@synchronized null
        // This catches chunk lengths that don't add up to totalSize. Chunks of 4 and 6 bytes with
        // totalSize 12 give null even though every chunk was hashed.
        if (hashedBytes != totalSize) return@synchronized null
        if (byIndex.isEmpty() || totalSize <= 0) return@synchronized null
        return@synchronized try {
            // A clone is finished, so a later call still gives the file's hash.
            val out = (digest.clone() as MessageDigest).digest()
            val sb = StringBuilder(out.size * 2)
            for (b in out) {
                // The mask undoes sign extension. Byte -1 becomes 255, which renders as "ff"
                // instead of a negative string index.
                val v = b.toInt() and 0xFF
                sb.append("0123456789abcdef"[v ushr 4])
                sb.append("0123456789abcdef"[v and 0x0F])
            }
            sb.toString()
        } catch (_: Exception) {
            null
        }
    }
}
