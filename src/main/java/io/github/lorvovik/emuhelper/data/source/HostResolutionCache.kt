package io.github.lorvovik.emuhelper.data.source

/**
 * A short-lived, concurrency-safe session cache for the RESULT of the
 * host-mirror pool build, keyed by identifier.
 *
 * Each entry stores TWO pools plus the range verdict: `hostPrefixes` is every
 * alive mirror, `distinctPrefixes` is the conservative distinct-prefix subset,
 * and [HostResolution.rangeOk] is the range-support verdict. The per-host
 * probe rates captured during the pool build ride along as well.
 *
 * **Deliberately in-memory only.** Nothing is persisted; after process death
 * the pool is simply re-derived.
 *
 * Concurrency: a plain [Any] monitor around plain reads/writes — this cache
 * does no I/O at all, so a coroutine `Mutex` would be the wrong tool here.
 *
 * [ttlMs] / [maxEntries] are constructor parameters (defaults: 5 min, 16
 * entries) so tests can exercise expiry and eviction without sleeping or
 * inflating the production default. [nowProvider] is injected for the same
 * reason — production uses the wall clock.
 */
class HostResolutionCache(
    private val ttlMs: Long = AdaptiveEngine.HOST_CACHE_TTL_MS,
    private val maxEntries: Int = 16,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
) {

    private val lock = Any()

    // accessOrder = true makes every read move its key to the tail, so the eldest entry is the
    // least recently read, not the least recently written.
    private val map = object : LinkedHashMap<String, HostResolution>(
        /* initialCapacity = */ 16,
        /* loadFactor = */ 0.75f,
        /* accessOrder = */ true,
    ) {
        /** LRU bound: every mutation of the map happens under [lock], so
         *  this callback — invoked by `put` after an insertion — always
         *  runs inside the monitor. No extra synchronization needed in
         *  this eviction path. */
        override fun removeEldestEntry(
            eldest: MutableMap.MutableEntry<String, HostResolution>?,
        ): Boolean = size > maxEntries
    }

    /**
     * The non-expired cached resolution for [identifier], or null on miss /
     * expiry / blank identifier. An expired entry is lazily removed on read.
     */
    fun get(identifier: String): HostResolution? {
        if (identifier.isBlank()) return null
        synchronized(lock) {
            // With access order, this lookup reorders the map. A plain read is therefore a
            // mutation and must stay inside the lock.
            val entry = map[identifier] ?: return null
            // An entry exactly ttlMs old already counts as expired. With the 5-minute default, an
            // entry stored at 1_000 misses from 301_000 on.
            if (nowProvider() - entry.resolvedAtMs >= ttlMs) {
                map.remove(identifier)
                return null
            }
            return entry
        }
    }

    /**
     * Stores [hostPrefixes] (pool), [distinctPrefixes] (the conservative
     * distinct-prefix set) and the [rangeOk] verdict for [identifier].
     * [probeRates] is the per-host rate sample captured during the pool
     * build (may be sparse or empty), handed back on [HostResolution].
     * A BLANK [identifier] is a no-op, NOT an exception.
     */
    fun put(
        identifier: String,
        hostPrefixes: List<String>,
        distinctPrefixes: List<String>,
        probeRates: Map<String, Double>,
        rangeOk: Boolean,
    ) {
        if (identifier.isBlank()) return
        synchronized(lock) {
            // Overwriting an existing key resets resolvedAtMs, so a re-put restarts the TTL. Only
            // a new key can push size past maxEntries and evict.
            map[identifier] = HostResolution(
                hostPrefixes = hostPrefixes,
                distinctPrefixes = distinctPrefixes,
                probeRates = probeRates,
                rangeOk = rangeOk,
                resolvedAtMs = nowProvider(),
            )
        }
    }

    /**
     * Evict a single dead host prefix from the cached resolution of
     * [identifier].
     *
     * Both [HostResolution.hostPrefixes] and [HostResolution.distinctPrefixes]
     * are rewritten without [deadPrefix] (`rangeOk`/`probeRates`/`resolvedAtMs`
     * unchanged). If, minus [deadPrefix], either set is left empty, the entry
     * is invalidated outright so the next [get] misses.
     *
     * Calling `evictHost` with a [deadPrefix] that was never in the resolution,
     * or for an [identifier] with no cached entry, is a no-op. Prefixes are
     * compared by exact string equality.
     */
    fun evictHost(identifier: String, deadPrefix: String) {
        synchronized(lock) {
            val entry = map[identifier] ?: return
            val newHosts = entry.hostPrefixes.filter { it != deadPrefix }
            val newDistinct = entry.distinctPrefixes.filter { it != deadPrefix }
            if (newHosts.isEmpty() || newDistinct.isEmpty()) {
                // Either list running dry means the cached pool is no longer
                // usable — invalidate and let the caller re-probe.
                map.remove(identifier)
            } else {
                // copy keeps resolvedAtMs, so pruning a host never extends the entry's lifetime.
                map[identifier] = entry.copy(
                    hostPrefixes = newHosts,
                    distinctPrefixes = newDistinct,
                )
            }
        }
    }

    /**
     * Current entry count.
     */
    fun size(): Int = synchronized(lock) { map.size }
}
