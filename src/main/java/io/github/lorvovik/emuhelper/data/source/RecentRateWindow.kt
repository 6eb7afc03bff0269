package io.github.lorvovik.emuhelper.data.source

/**
 * Keeps the last [capacity] chunk-rate samples (bytes/ms) and exposes:
 *
 * - [baseline]: median of samples (robust vs. spikes; the strongest
 *   signal of "what this download normally looks like right now").
 * - [shouldSoftStall]: returns true when chunk-rate has fallen below
 *   [BAR_FRACTION] of the baseline for at least [SUSTAIN_WINDOWS]
 *   consecutive windows AND the observation came after
 *   [MIN_BASELINE_BUILDUP_MS].
 *
 * Sliding-window aggregator — NOT a per-thread speed monitor.
 */
class RecentRateWindow(
    private val capacity: Int = DEFAULT_CAPACITY,
) {
    /**
     * Coercing to at least 1 keeps the modulo in record from dividing by zero when capacity is 0
     * or negative.
     */
    private val buf = DoubleArray(capacity.coerceAtLeast(1))
    private var size = 0
    private var next = 0
    private val lock = Any()

    /** Push a new sample. Ignores non-positive readings. */
    fun record(bytesPerMs: Double) {
        synchronized(lock) {
            if (bytesPerMs <= 0.0) return
            buf[next] = bytesPerMs
            // Ring buffer: once full, each new sample overwrites the oldest. With capacity 16, the
            // 17th sample wraps next to 1 and replaces slot 0.
            next = (next + 1) % buf.size
            if (size < buf.size) size++
        }
    }

    /** How many samples have been recorded (caps at [capacity]). */
    fun sampleCount(): Int = synchronized(lock) { size }

    /**
     * Snapshot of the currently-buffered rates. Order is
     * unspecified — callers that need temporal order should not use
     * this.
     */
    fun snapshotSamples(): DoubleArray = synchronized(lock) {
        if (size == 0) doubleArrayOf() else DoubleArray(size) { buf[it] }
    }

    /** Median of the recent samples. Returns 0.0 when empty. */
    fun baseline(): Double = synchronized(lock) {
        if (size == 0) return@synchronized 0.0
        // Slots fill from index 0 before wrapping, so indices below size always hold real samples.
        val sorted = DoubleArray(size) { buf[it] }
        sorted.sort()
        // For an even count the two middle values are averaged, so [2, 4, 6, 8] gives 5.0.
        if (size % 2 == 1) sorted[size / 2]
        else (sorted[size / 2 - 1] + sorted[size / 2]) / 2.0
    }

    /**
     * Returns true when the chunk rate has sustained well below
     * baseline long enough to call it a soft stall.
     */
    fun shouldSoftStall(
        chunkRate: Double,
        elapsedMs: Long,
        consecutiveSlowWindows: Int,
    ): Boolean = synchronized(lock) {
        if (size < MIN_SAMPLES_REQUIRED) return@synchronized false
        if (elapsedMs < MIN_BASELINE_BUILDUP_MS) return@synchronized false
        // The caller counts consecutive slow windows; this class does not track them.
        if (consecutiveSlowWindows < SUSTAIN_WINDOWS) return@synchronized false
        val base = baselineLocked()
        if (base <= 0.0) return@synchronized false
        // With a baseline of 100 bytes/ms the bar is 15, so 14.9 counts as slow.
        chunkRate < base * BAR_FRACTION
    }

    /** True if [chunkRate] is below the soft-stall bar even once. */
    fun isBelowBar(chunkRate: Double): Boolean = synchronized(lock) {
        if (size < MIN_SAMPLES_REQUIRED) return@synchronized false
        val base = baselineLocked()
        if (base <= 0.0) return@synchronized false
        chunkRate < base * BAR_FRACTION
    }

    /**
     * Must be called with lock already held.
     */
    private fun baselineLocked(): Double {
        if (size == 0) return 0.0
        val sorted = DoubleArray(size) { buf[it] }
        sorted.sort()
        return if (size % 2 == 1) sorted[size / 2]
        else (sorted[size / 2 - 1] + sorted[size / 2]) / 2.0
    }

    companion object {
        /** Number of samples kept for the baseline. */
        const val DEFAULT_CAPACITY = 16

        /** How many consecutive windows below the bar before firing. */
        const val SUSTAIN_WINDOWS = 3

        /** Some history required before the baseline can be trusted. */
        const val MIN_BASELINE_BUILDUP_MS = 2_000L

        const val MIN_SAMPLES_REQUIRED = 4

        /** Fraction of baseline a window must be below to count as "slow". */
        const val BAR_FRACTION = 0.15
    }
}
