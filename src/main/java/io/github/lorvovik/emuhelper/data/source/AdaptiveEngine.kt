/*
 * Holds the tuning numbers that the adaptive download functions use as defaults, such as chunk
 * size, per-host stream limits and the worker budget.
 */
package io.github.lorvovik.emuhelper.data.source

/** Tuning constants of the adaptive download engine. */
object AdaptiveEngine {
    /**
     * 8 MiB (8,388,608 bytes), so partitionChunks splits a 20 MiB file into three ranges, the last
     * one 4 MiB.
     */
    const val CHUNK_SIZE = 8L * 1024 * 1024
    const val EWMA_KEEP = 0.7
    const val HOST_CACHE_TTL_MS = 300_000L
    const val HOST_COOLDOWN_MS = 15_000L
    const val MAX_ADAPTIVE_WORKERS = 24
    const val MAX_ERROR_ATTEMPTS = 5
    const val MAX_RACERS_PER_CHUNK = 1
    const val MAX_STALL_REQUEUES = 50
    const val MAX_STREAMS_PER_HOST = 4
    const val MIN_SAMPLE_MS = 2_000L
    const val PREFERRED_STREAMS_PER_HOST = 2
    const val RACE_MIN_INFLIGHT_MS = 1_500L
    const val RACE_TAIL_THRESHOLD = 3
    const val RECENT_RATE_WINDOW = 16
    const val SOFT_DEMOTE_FACTOR = 0.85
    const val SOFT_STALL_FRACTION = 0.15
    const val SOFT_STALL_MIN_SAMPLES = 4
    const val SOFT_STALL_WINDOWS = 3
    const val STALL_TIMEOUT_MS = 8_000L
    /**
     * At severe thermal status, thermalPermitsToHold holds out 24 - 8 = 16 of the
     * MAX_ADAPTIVE_WORKERS permits.
     */
    const val THERMAL_REDUCED_CAP = 8
}
