package io.github.lorvovik.emuhelper.data.source

/** One item's resolved host pool, as [HostResolutionCache] keeps it. */
data class HostResolution(
    val hostPrefixes: List<String>,
    val distinctPrefixes: List<String>,
    val probeRates: Map<String, Double>,
    val rangeOk: Boolean,
    val resolvedAtMs: Long,
)
