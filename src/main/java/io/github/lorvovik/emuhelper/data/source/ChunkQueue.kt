package io.github.lorvovik.emuhelper.data.source

/**
 * Splits the file into many small [Chunk]s and hands them out on demand so
 * that fast connections pull more work automatically.
 *
 * Thread-safe. A worker calls [poll] whenever it is ready for more work.
 *
 * Failed fetches go through [recordErrorOrFail], which either re-offers the
 * chunk (under budget) or moves it to [failed]. [shouldKeepWorking] returns
 * false once any chunk has failed.
 *
 * Tail-end racing: [isInTail] detects when no unclaimed chunks remain and only
 * a few are in flight. [pickRaceTarget] then returns the oldest in-flight chunk
 * that has been held for at least `minInFlightMs` and has room for another
 * racer. [markDone] returns false for the worker that finished second.
 */
class ChunkQueue(
    chunks: List<Chunk>,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
    preDone: Set<Int> = emptySet(),
) {

    private val lock = Any()
    // Chunks are later fetched as all[idx], so indices must run 0 until size with no gaps.
    private val all: List<Chunk> = chunks.sortedBy { it.index }
    // FIFO order: a re-queued chunk goes behind all chunks not yet claimed.
    private val queued = ArrayDeque<Int>()
    private val done = HashSet<Int>()
    /** Claim time in ms and number of active racers. */
    private class InFlightInfo(val claimedAtMs: Long, var racers: Int)
    private val inFlightInfo: HashMap<Int, InFlightInfo> = HashMap()
    // Counted apart from inFlightInfo. Every decrement is guarded by > 0, so a release without a
    // matching poll cannot drive it negative.
    private var inFlight = 0

    // Bounded-retry bookkeeping.
    private val failed = HashSet<Int>()
    private val errorAttempts: HashMap<Int, Int> = HashMap()
    // Separate counter for stall requeues so they don't count against the
    // error-attempt budget.
    private val stallRequeues: HashMap<Int, Int> = HashMap()

    // Session-wide stat counters.
    private var claims = 0L
    private var requeues = 0L
    private var dones = 0L

    init {
        // Drop out-of-range pre-done entries silently; those chunks are simply
        // downloaded again.
        val validPreDone = preDone.filter { it in 0 until all.size }
        done.addAll(validPreDone)
        // Pre-done chunks are skipped.
        for (c in all) if (c.index !in done) queued.add(c.index)
    }

    /** Number of chunks this queue was sliced into (including pre-done). */
    val count: Int get() = all.size

    /** Snapshot of chunk indices already marked done (pre-done + completed). */
    fun doneIndices(): Set<Int> = synchronized(lock) { done.toSet() }

    /** How many chunks are already marked done at this moment. */
    fun doneCount(): Int = synchronized(lock) { done.size }

    /** Claims the next available chunk, or null if none remain right now. */
    fun poll(): Chunk? = synchronized(lock) {
        // Null means nothing is queued right now, even while chunks are in flight.
        // shouldKeepWorking tells whether to wait for a requeue.
        val idx = queued.removeFirstOrNull() ?: return null
        inFlight++
        claims++
        inFlightInfo[idx] = InFlightInfo(nowProvider(), racers = 0)
        all[idx]
    }

    /**
     * Put a polled chunk back on the queue for re-processing. No-op if the chunk
     * is already done. Unlike [recordErrorOrFail], no retry attempt is recorded.
     */
    fun requeue(chunk: Chunk) = synchronized(lock) {
        if (chunk.index !in done) {
            if (inFlight > 0) inFlight--
            inFlightInfo.remove(chunk.index)
            // This is counted even when the chunk already sits in the queue.
            requeues++
            if (chunk.index !in queued) queued.add(chunk.index)
        }
    }

    /**
     * Records a failed fetch of a chunk. Increments the chunk's attempt
     * counter; re-queues if under budget, moves to [failed] otherwise. Returns
     * `true` when the failure budget was crossed (the chunk is now fatal to the
     * overall download).
     */
    fun recordErrorOrFail(chunk: Chunk, maxAttempts: Int = AdaptiveEngine.MAX_ERROR_ATTEMPTS): Boolean =
        synchronized(lock) {
            // A chunk a racer already finished uses no error attempt; markDone released its slot.
            if (chunk.index in done) {
                inFlightInfo.remove(chunk.index)
                return@synchronized false
            }
            val tries = (errorAttempts[chunk.index] ?: 0) + 1
            errorAttempts[chunk.index] = tries
            if (inFlight > 0) inFlight--
            inFlightInfo.remove(chunk.index)
            // With maxAttempts 5, the first four errors re-queue and the fifth is fatal. A failed
            // chunk is never queued again, so allDone stays false.
            if (tries >= maxAttempts) {
                failed.add(chunk.index)
                true
            } else {
                requeues++
                if (chunk.index !in queued) queued.add(chunk.index)
                false
            }
        }

    /**
     * Re-queue a chunk whose worker stalled, not because of an actual server
     * error. This path only counts in `stallRequeues` and does NOT touch
     * `errorAttempts`, so stall churn alone can never consume the error budget.
     * Always returns `false`.
     */
    fun requeueStall(chunk: Chunk, maxStallRequeues: Int = AdaptiveEngine.MAX_STALL_REQUEUES): Boolean =
        synchronized(lock) {
            // markDone already released the slot of a chunk a racer finished.
            if (chunk.index in done) {
                inFlightInfo.remove(chunk.index)
                return@synchronized false
            }
            // The count is only recorded; it never moves the chunk to failed.
            val tries = (stallRequeues[chunk.index] ?: 0) + 1
            stallRequeues[chunk.index] = tries
            if (inFlight > 0) inFlight--
            inFlightInfo.remove(chunk.index)
            requeues++
            if (chunk.index !in queued) queued.add(chunk.index)
            false
        }

    /** Current error-retry attempt count for a chunk (0 if never errored). */
    fun errorAttemptsOf(index: Int): Int = synchronized(lock) { errorAttempts[index] ?: 0 }

    /** Current stall-requeue count for a chunk (separate from errors). */
    fun stallRequeuesOf(index: Int): Int = synchronized(lock) { stallRequeues[index] ?: 0 }

    /** Has this chunk exceeded the retry budget? */
    fun isFailed(index: Int): Boolean = synchronized(lock) { index in failed }

    /**
     * Releases the chunk's in-flight slot and puts it back on the queue, unless
     * it is already done, failed or queued.
     *
     * Returns `true` when the chunk was actually re-queued, `false` otherwise.
     */
    fun forceRequeue(chunk: Chunk): Boolean = synchronized(lock) {
        if (chunk.index in done) return@synchronized false
        if (chunk.index in failed) return@synchronized false
        // This check prevents a second release of the in-flight slot for a chunk that was already
        // given back.
        if (chunk.index in queued) return@synchronized false  // already awaiting re-poll
        if (inFlight > 0) inFlight--
        inFlightInfo.remove(chunk.index)
        requeues++
        queued.add(chunk.index)
        true
    }

    /**
     * True when the download is in the tail-end endgame: not every chunk is
     * done, the work queue is empty, and between 1 and [raceTailThreshold]
     * chunks are in flight.
     */
    fun isInTail(raceTailThreshold: Int = AdaptiveEngine.RACE_TAIL_THRESHOLD): Boolean = synchronized(lock) {
        if (done.size == all.size) return@synchronized false
        if (queued.isNotEmpty()) return@synchronized false
        if (inFlight <= 0) return@synchronized false
        // With threshold 3 and an empty queue, 2 in flight gives true and 4 gives false.
        inFlight <= raceTailThreshold
    }

    /**
     * Speculative pick for a chunk a fast worker can race against the original
     * claimant. Only considered while in the tail (no unclaimed work, at most
     * [raceTailThreshold] in flight). Among in-flight chunks that are not done,
     * have fewer than [maxRacersPerChunk] racers and have been in flight for at
     * least [minInFlightMs], returns the one claimed earliest and adds a racer
     * to it.
     *
     * The returned chunk is NOT removed from the queue — both the original
     * worker and the racer download the same byte range. First to finish wins;
     * the loser's [markDone] returns false.
     *
     * Returns null when nothing is eligible.
     */
    fun pickRaceTarget(
        now: Long = nowProvider(),
        raceTailThreshold: Int = AdaptiveEngine.RACE_TAIL_THRESHOLD,
        minInFlightMs: Long = AdaptiveEngine.RACE_MIN_INFLIGHT_MS,
        maxRacersPerChunk: Int = AdaptiveEngine.MAX_RACERS_PER_CHUNK,
    ): Chunk? = synchronized(lock) {
        if (done.size == all.size) return@synchronized null
        if (queued.isNotEmpty()) return@synchronized null      // not in tail
        if (inFlight <= 0) return@synchronized null
        if (inFlight > raceTailThreshold) return@synchronized null
        // Find the oldest eligible in-flight chunk.
        var bestIdx = -1
        var bestClaimedAt = Long.MAX_VALUE
        // HashMap order is arbitrary, but the strict < keeps the earliest claim. On a tie,
        // whichever entry comes first wins.
        for ((idx, info) in inFlightInfo) {
            if (idx in done) continue
            if (info.racers >= maxRacersPerChunk) continue
            // Claimed at 10_000 with now 11_200 gives age 1_200, which is below 1_500, so the
            // chunk is skipped.
            val age = now - info.claimedAtMs
            if (age < minInFlightMs) continue
            if (info.claimedAtMs < bestClaimedAt) {
                bestClaimedAt = info.claimedAtMs
                bestIdx = idx
            }
        }
        if (bestIdx < 0) return@synchronized null
        // The racer count drops only through endRace or when the entry is removed by markDone or a
        // requeue.
        inFlightInfo[bestIdx]!!.racers += 1
        all[bestIdx]
    }

    /**
     * Release a race claim WITHOUT marking the chunk done. Does not touch
     * `inFlight`; it only decrements the racer count.
     */
    fun endRace(chunk: Chunk) = synchronized(lock) {
        val info = inFlightInfo[chunk.index]
        // Once markDone has removed the entry, this does nothing.
        if (info != null && info.racers > 0) info.racers -= 1
    }

    /** Current racer count for a chunk. */
    fun racersOf(index: Int): Int = synchronized(lock) { inFlightInfo[index]?.racers ?: 0 }

    /**
     * Marks a polled chunk as finished and returns `true`. Releases its
     * in-flight slot and unblocks [allDone] when the last chunk finishes.
     *
     * Returns `false` when the index is out of range or the chunk was already
     * marked done (e.g. by a racer), so callers can avoid double-counting.
     */
    fun markDone(chunk: Chunk): Boolean = synchronized(lock) {
        if (chunk.index !in 0 until all.size) return@synchronized false
        if (chunk.index in done) {
            // Lost a race; the winner already released the in-flight slot.
            return@synchronized false
        }
        // If the original claimant re-queued the chunk and then a racer finished it, this keeps it
        // from being fetched again.
        queued.remove(chunk.index)
        done.add(chunk.index)
        // The original worker and its racer share one in-flight slot. Only the first markDone
        // releases it, and the loser returns early above; a slot a requeue already gave back is
        // not released again.
        if (inFlightInfo.remove(chunk.index) != null && inFlight > 0) inFlight--
        dones++
        true
    }

    /** Total chunks not yet done. */
    fun remaining(): Int = synchronized(lock) { all.size - done.size }
    /** Chunks sitting in the queue waiting to be claimed. */
    fun unclaimed(): Int = synchronized(lock) { queued.size }
    /** Chunks currently held by workers. */
    fun inFlightCount(): Int = synchronized(lock) { inFlight }

    /**
     * True when every chunk (including pre-done entries) has been completed.
     * Callers should also check [anyFailed].
     */
    fun allDone(): Boolean = synchronized(lock) { done.size == all.size }

    /** True if any chunk exceeded its retry budget. */
    fun anyFailed(): Boolean = synchronized(lock) { failed.isNotEmpty() }

    /** Indices of chunks that exceeded their retry budget. Snapshot. */
    fun failedIndices(): Set<Int> = synchronized(lock) { failed.toSet() }

    /**
     * Returns `true` if the caller should keep calling `poll()` waiting for
     * more work: no chunk has failed, and work is either queued or in flight.
     * Returns `false` as soon as anything is in [failed], even if the queue is
     * still non-empty.
     */
    fun shouldKeepWorking(): Boolean = synchronized(lock) {
        if (failed.isNotEmpty()) return@synchronized false
        // In-flight work keeps workers alive, because a stalled or erroring chunk may return to
        // the queue.
        queued.isNotEmpty() || inFlight > 0
    }

    /** Is this specific chunk already done (by another worker or pre-done)? */
    fun isDone(index: Int): Boolean = synchronized(lock) { index in done }

    // ─── read-only stats ─────────────────────────────────────────────────────

    /** Total number of poll() calls that returned a chunk. */
    fun claimsCount(): Long = synchronized(lock) { claims }
    /** Total number of times a chunk was pushed back onto the queue. */
    fun requeuesCount(): Long = synchronized(lock) { requeues }
    /** Total number of markDone() calls that returned true (actual progress). */
    fun donesCount(): Long = synchronized(lock) { dones }
}
