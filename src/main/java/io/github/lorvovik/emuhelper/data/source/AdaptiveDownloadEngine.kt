package io.github.lorvovik.emuhelper.data.source

/**
 * This file holds the **pure decision functions** of the adaptive download
 * engine: every "should I do X?" decision, no I/O, no Android types, no
 * mutable state.
 */

// ── Constants ─────────────────────────────────────────────────────────────────

/**
 * Thermal taper. `PowerManager.THERMAL_STATUS_SEVERE` is 3; inlined here so
 * this pure helper needs no Android types. Kept public so callers share one
 * source.
 */
const val THERMAL_STATUS_SEVERE = 3

// ── Pure decision functions ───────────────────────────────────────────────────

/**
 * Pre-warm decision: whether to warm connections to the resolved hosts and
 * which ones. [resolvedHosts] is deduplicated first-seen and blank entries are
 * dropped. Nothing is warmed when no host remains, or when [wifiOnly] is set
 * and the network is metered. At most [maxHosts] (at least 1) hosts are
 * returned.
 */
fun decidePrewarm(
    resolvedHosts: List<String>,
    wifiOnly: Boolean,
    isMetered: Boolean,
    maxHosts: Int = 3,
): PrewarmDecision {
    // Dedup runs before the blank filter, and both keep first-seen order, so the earliest-resolved
    // hosts are the ones that survive take().
    val hosts = resolvedHosts.distinct().filter { it.isNotBlank() }
    // no hosts = nothing to warm
    if (hosts.isEmpty()) return PrewarmDecision(false, emptyList())
    // metered cellular = warm probes would burn the user's data
    if (wifiOnly && isMetered) return PrewarmDecision(false, emptyList())
    // A maxHosts of zero or less still yields one host. For example, maxHosts = 0 with hosts [a,
    // b] gives [a].
    return PrewarmDecision(true, hosts.take(maxHosts.coerceAtLeast(1)))
}

/**
 * Tiered worker-budget lane plan.
 *
 * Treats [budget] as a **total concurrent-stream target** and allocates it
 * across [mirrors] (deduplicated, blank entries dropped, ranked order kept).
 * Streams per host are first handed out round-robin up to [preferredPerHost]
 * (clamped to `[1, maxPerHost]`), best-ranked mirror first. When [allowDeepen]
 * is set and only a single host remains, that host takes further streams up to
 * [maxPerHost]. Returns one [Lane] per host that received any stream, in
 * `mirrors` order.
 */
fun planLanes(
    mirrors: List<String>,
    budget: Int,
    preferredPerHost: Int = AdaptiveEngine.PREFERRED_STREAMS_PER_HOST,
    maxPerHost: Int = AdaptiveEngine.MAX_STREAMS_PER_HOST,
    allowDeepen: Boolean = true,
): List<Lane> {
    val distinct = mirrors.distinct().filter { it.isNotBlank() }
    if (distinct.isEmpty() || budget <= 0) return emptyList()
    val target = budget.coerceAtLeast(1)
    // maxPerHost must be at least 1, because coerceIn throws IllegalArgumentException when its
    // maximum is below its minimum.
    val clampedPreferred = preferredPerHost.coerceIn(1, maxPerHost)
    val maxStreams = maxPerHost.coerceAtLeast(1)
    val streams = IntArray(distinct.size) { 0 }
    var allocated = 0
    // Pass 1: round-robin up to the preferred clamp. Walks [distinct] in ranked
    // order so the best mirror fills first when [target] is not an even multiple
    // of the host count.
    rounds@ for (round in 0 until clampedPreferred) {
        var progressed = false
        for (i in distinct.indices) {
            if (allocated >= target) break@rounds
            if (streams[i] < clampedPreferred) {
                streams[i]++
                allocated++
                progressed = true
            }
        }
        if (!progressed) break // every host already at the clamp
    }
    // Pass 2: spill the remaining target into the host up to the hard MAX, only
    // when the caller allows deepening and the set collapsed to a single host.
    val mayDeepen = allowDeepen && distinct.size == 1
    // With two or more hosts, any budget above hosts × preferred clamp stays unallocated. Example:
    // one host, budget 6, preferred 2, max 4. Pass 1 gives 2 streams, this pass raises them to 4,
    // and the other 2 are left over.
    if (mayDeepen) {
        for (i in distinct.indices) {
            while (allocated < target && streams[i] < maxStreams) {
                streams[i]++
                allocated++
            }
            if (allocated >= target) break
        }
    }
    // Map to Lane, dropping any host that received no stream (happens when the
    // budget is smaller than the host count).
    return distinct.indices.mapNotNull { i ->
        if (streams[i] > 0) Lane(distinct[i], streams[i]) else null
    }
}

/**
 * Byte-range partitioner. Splits [size] into consecutive [chunkSize]-byte
 * inclusive ranges (the last one may be shorter). Empty list for a
 * non-positive size.
 */
fun partitionChunks(size: Long, chunkSize: Long = AdaptiveEngine.CHUNK_SIZE): List<Chunk> {
    if (size <= 0L) return emptyList()
    val effectiveChunkSize = chunkSize.coerceAtLeast(1L) // guard against a non-advancing loop
    val chunks = ArrayList<Chunk>()
    var start = 0L
    var index = 0
    while (start < size) {
        // The end is inclusive and capped at size - 1. Example: 20 MiB in 8 MiB chunks gives
        // 0..8388607, 8388608..16777215 and 16777216..20971519.
        val end = minOf(start + effectiveChunkSize - 1L, size - 1L)
        chunks.add(Chunk(index, start, end))
        start = end + 1L
        index++
    }
    return chunks
}

/**
 * Picks the MD-5 strategy from the resume-path state at finish.
 * - `expectedMd5` blank → [Md5Strategy.FULL_ONLY].
 * - non-adaptive path → [Md5Strategy.FULL_ONLY].
 * - resumed run → [Md5Strategy.FULL_ONLY].
 * - otherwise → [Md5Strategy.INCREMENTAL_THEN_FULL].
 */
fun decideMd5Strategy(
    adaptive: Boolean,
    resumed: Boolean,
    expectedMd5Blank: Boolean,
): Md5Strategy = when {
    // Every case but the last returns FULL_ONLY, so the order of these three checks never changes
    // the result.
    expectedMd5Blank -> Md5Strategy.FULL_ONLY
    !adaptive -> Md5Strategy.FULL_ONLY
    resumed -> Md5Strategy.FULL_ONLY
    else -> Md5Strategy.INCREMENTAL_THEN_FULL
}

/**
 * Network-governor decision for the Wi-Fi-only gate.
 *
 * - `wifiOnly == false` → [WifiGovernorAction.RESUME] if the governor is
 *   currently paused, otherwise [WifiGovernorAction.NONE].
 * - `wifiOnly == true`, not on unmetered Wi-Fi (`!isConnected` or
 *   `isMetered`) and not paused → [WifiGovernorAction.PAUSE].
 * - `wifiOnly == true`, on unmetered Wi-Fi (`isConnected && !isMetered`) and
 *   paused → [WifiGovernorAction.RESUME].
 * - Otherwise → [WifiGovernorAction.NONE].
 *
 * An action is only returned when the next state differs from
 * [governorPaused].
 */
internal fun decideWifiGovernorAction(
    wifiOnly: Boolean,
    isConnected: Boolean,
    isMetered: Boolean,
    governorPaused: Boolean,
): WifiGovernorAction {
    // With the gate off, a paused governor is resumed whatever the connection or metering state.
    if (!wifiOnly) return if (governorPaused) WifiGovernorAction.RESUME else WifiGovernorAction.NONE
    // A disconnected network also counts as not unmetered Wi-Fi, so it pauses too.
    val onUnmeteredWifi = isConnected && !isMetered
    return when {
        !onUnmeteredWifi && !governorPaused -> WifiGovernorAction.PAUSE
        onUnmeteredWifi && governorPaused -> WifiGovernorAction.RESUME
        else -> WifiGovernorAction.NONE
    }
}

/**
 * Thermal taper. Derives the number of worker-budget **permits to hold out**
 * from the device's thermal status, passed in as an `Int`.
 *
 * - [thermalStatus] < [severeThreshold] → **0**: no permit is held out.
 * - [thermalStatus] >= [severeThreshold] → `globalBudget - reducedCap`, with
 *   [reducedCap] clamped to `[1, globalBudget]`, so the effective live ceiling
 *   drops to [reducedCap] streams.
 *
 * The result is bounded to `[0, globalBudget]`.
 */
fun thermalPermitsToHold(
    thermalStatus: Int,
    globalBudget: Int = AdaptiveEngine.MAX_ADAPTIVE_WORKERS,
    reducedCap: Int = AdaptiveEngine.THERMAL_REDUCED_CAP,
    severeThreshold: Int = THERMAL_STATUS_SEVERE,
): Int {
    if (thermalStatus < severeThreshold) return 0
    // Hold out the permits that aren't part of the reduced cap. coerceIn keeps
    // the result in [0, globalBudget] for any reducedCap / budget combination.
    val reducedTarget = reducedCap.coerceIn(1, globalBudget)
    return (globalBudget - reducedTarget).coerceIn(0, globalBudget)
}
