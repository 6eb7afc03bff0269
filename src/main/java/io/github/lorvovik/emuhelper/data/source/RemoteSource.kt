package io.github.lorvovik.emuhelper.data.source

import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

class RemoteSource {

    /**
     * Segmented (multi-stream) HTTP range download.
     *
     * **Host redundancy:** the caller passes the candidate URLs for the file. Every
     * candidate is resolved to its FINAL post-redirect URL, collapsed to distinct
     * hosts, ranked, and the segment pool is striped across them. The resolved host
     * prefixes (with the encoded path stripped) are cached per [identifier], so later
     * files of the same item skip resolution and ranking.
     *
     * Falls back to a single stream when there is only one segment, the size is
     * unknown, no host is left, or the first host does not honour byte ranges.
     *
     * **Adaptive mode:** files of 8 MiB or more go to [downloadAdaptive]; smaller
     * files are streamed in one connection.
     *
     * **Static mode:** [destFile] is pre-allocated to [expectedSize] via `setLength()`
     * so every segment writes at its own offset through its own RandomAccessFile.
     *
     * @param expectedSize   Total bytes of the file.
     * @param destFile       Destination `.part` file.
     * @param candidateUrls  Concrete URLs for the file path, one per mirror.
     * @param onProgress     (bytes so far, rate in MB/s).
     * @param isCancelled    Cancellation hook, checked per-buffer write across all segments.
     *
     * Returns the total bytes downloaded.
     */
    suspend fun downloadFileSegmented(
        candidateUrls: List<String>,
        expectedSize: Long,
        destFile: File,
        relativeName: String,
        identifier: String,
        segments: Int,
        adaptive: Boolean,
        connectionBudget: Semaphore?,
        scheduler: MirrorScheduler?,
        fileId: String?,
        liveDemands: (() -> List<FileDemand>)?,
        incrementalMd5: IncrementalMd5Accumulator?,
        onProgress: suspend (Long, Double) -> Unit,
        isCancelled: () -> Boolean,
    ): Long = withContext(Dispatchers.IO) {
        val encodedPath = if (relativeName.isNotBlank()) {
            // Each path segment is encoded separately so the slashes between them are kept.
            relativeName.split('/').joinToString("/") { encodeSegment(it) }
        } else {
            ""
        }
        val cached = if (identifier.isNotBlank() && encodedPath.isNotBlank()) {
            hostResolutionCache.get(identifier)
        } else {
            null
        }

        val hosts: List<String>
        val resolvedHosts: List<String>
        val probeRates: HashMap<String, Double>?
        if (cached != null) {
            // The cache holds host prefixes without the path, so this file's encoded path is
            // appended again.
            hosts = cached.hostPrefixes.map { it + encodedPath }
            resolvedHosts = cached.distinctPrefixes.map { it + encodedPath }
            probeRates = if (adaptive) {
                val m = HashMap<String, Double>()
                for (prefix in cached.hostPrefixes.distinct()) {
                    cached.probeRates[prefix]?.let { r -> m[prefix + encodedPath] = r }
                }
                m
            } else {
                null
            }
            // The cached range flag came from an earlier file's probe, but this file's segment
            // count and size are still checked.
            val rangeOk = segments > 1 && expectedSize > 0L && hosts.isNotEmpty() && cached.rangeOk
            Log.i(
                "EmuHelper",
                "segDL: CACHE HIT id=$identifier poolSize=${hosts.size} rangeOk=$rangeOk adaptive=$adaptive"
            )
            if (!rangeOk) {
                Log.i("EmuHelper", "segDL: FALLBACK single-stream (cached)")
                // If both lists are empty, first() throws NoSuchElementException.
                return@withContext singleStreamTo(
                    hosts.firstOrNull() ?: resolvedHosts.first(),
                    expectedSize,
                    destFile,
                    onProgress,
                    isCancelled
                )
            }
        } else {
            // A candidate that fails to resolve keeps its original URL. distinct() then merges
            // mirrors that redirect to the same final URL.
            resolvedHosts = candidateUrls.map { resolveFinalUrl(it) ?: it }.distinct()
            probeRates = if (adaptive) HashMap() else null
            val ranked = rankHosts(resolvedHosts, probeRates)
            // An empty ranking falls back to the unranked resolved list.
            hosts = ranked.ifEmpty { resolvedHosts }
            val rangeOk = segments > 1 && expectedSize > 0L && hosts.isNotEmpty() &&
                supportsRange(hosts.first())
            // Prefixes are derived by stripping the encoded path, so nothing is cached without
            // both an identifier and a path.
            if (identifier.isNotBlank() && encodedPath.isNotBlank()) {
                val hostPrefixes = hosts.map { stripEncodedSuffix(it, encodedPath) }
                val distinctPrefixes = resolvedHosts.map { stripEncodedSuffix(it, encodedPath) }
                val ratesByPrefix = HashMap<String, Double>()
                probeRates?.forEach { (url, r) ->
                    ratesByPrefix[stripEncodedSuffix(url, encodedPath)] = r
                }
                hostResolutionCache.put(identifier, hostPrefixes, distinctPrefixes, ratesByPrefix, rangeOk)
            }
            Log.i(
                "EmuHelper",
                "segDL: size=$expectedSize segs=$segments poolSize=${hosts.size} " +
                    "distinct=${hosts.distinct().size} rangeOk=$rangeOk adaptive=$adaptive"
            )
            if (!rangeOk) {
                Log.i("EmuHelper", "segDL: FALLBACK single-stream")
                return@withContext singleStreamTo(
                    hosts.firstOrNull() ?: resolvedHosts.first(),
                    expectedSize,
                    destFile,
                    onProgress,
                    isCancelled
                )
            }
        }

        if (adaptive) {
            // The threshold is 8 MiB, which is 8,388,608 bytes.
            if (expectedSize >= 8L * 1024 * 1024) {
                return@withContext downloadAdaptive(
                    hosts,
                    expectedSize,
                    destFile,
                    segments,
                    connectionBudget ?: Semaphore(segments.coerceAtLeast(1)),
                    probeRates ?: emptyMap(),
                    onProgress,
                    isCancelled,
                    scheduler,
                    fileId,
                    liveDemands,
                    { deadHostUrl: String ->
                        // Drop the dead host from the cached pool for this item.
                        if (identifier.isNotBlank() && encodedPath.isNotBlank()) {
                            hostResolutionCache.evictHost(identifier, stripEncodedSuffix(deadHostUrl, encodedPath))
                        }
                    },
                    incrementalMd5
                )
            }
            Log.i("EmuHelper", "segDL: adaptive small-file fast path")
            // In adaptive mode, files under the threshold use a single stream even when ranges are
            // supported.
            return@withContext singleStreamTo(hosts.first(), expectedSize, destFile, onProgress, isCancelled)
        }

        val distinctHosts = hosts.distinct()
        destFile.parentFile?.mkdirs()
        // The file is sized up front so that each segment can seek to its own offset and write
        // independently of the others.
        RandomAccessFile(destFile, "rw").use { it.setLength(expectedSize) }

        // Split into equal slices, with the last one taking the remainder. For example, 10 bytes
        // in 3 segments gives segSize 3 and the inclusive ranges 0-2, 3-5 and 6-9.
        val segSize = expectedSize / segments
        val ranges = (0 until segments).map { i ->
            val start = i * segSize
            val end = if (i == segments - 1) expectedSize - 1L else start + segSize - 1L
            start to end
        }

        val downloadedTotal = AtomicLong(0L)
        val startTime = System.currentTimeMillis()
        var lastReport = startTime
        val reportLock = Any()

        coroutineScope {
            ranges.mapIndexed { index, (start, end) ->
                async {
                    // hosts may list a host more than once, so striping by index gives repeated
                    // hosts a larger share of the segments.
                    val primary = hosts[index % hosts.size]
                    // Striped host first, then the other distinct mirrors.
                    val order = listOf(primary) + distinctHosts.filter { it != primary }
                    var lastError: IOException? = null
                    for (url in order) {
                        var written = 0L
                        try {
                            val conn = URL(url).openConnection() as HttpURLConnection
                            try {
                                conn.setRequestProperty("Range", "bytes=$start-$end")
                                // Only 206 is accepted. A 200 would send the whole file from byte
                                // 0, and writing that at this offset would corrupt the file.
                                if (conn.responseCode != HttpURLConnection.HTTP_PARTIAL) {
                                    throw IOException("HTTP ${conn.responseCode} for range $start-$end")
                                }
                                RandomAccessFile(destFile, "rw").use { raf ->
                                    raf.seek(start)
                                    conn.inputStream.use { input ->
                                        val buffer = ByteArray(64 * 1024)
                                        while (true) {
                                            // CancellationException is not an IOException, so it
                                            // escapes the host loop and the other segments instead
                                            // of moving on to the next mirror.
                                            if (isCancelled()) throw CancellationException("Download cancelled")
                                            val n = input.read(buffer)
                                            if (n < 0) break
                                            raf.write(buffer, 0, n)
                                            written += n
                                            val total = downloadedTotal.addAndGet(n.toLong())
                                            val now = System.currentTimeMillis()
                                            // Coalesce progress callbacks across all segments.
                                            val report = synchronized(reportLock) {
                                                if (now - lastReport >= 500L) {
                                                    lastReport = now
                                                    true
                                                } else {
                                                    false
                                                }
                                            }
                                            if (report) {
                                                // Clamp to at least 1 ms so an immediate first
                                                // report cannot divide by zero.
                                                val seconds = (now - startTime).coerceAtLeast(1L) / 1000.0
                                                onProgress(total, total / 1_048_576.0 / seconds)
                                            }
                                        }
                                    }
                                }
                            } finally {
                                conn.disconnect()
                            }
                            // A stream that ends early would leave a zero-filled gap in the
                            // pre-sized file, so it counts as a failure and the range is retried
                            // on the next host.
                            if (written != end - start + 1L) {
                                throw IOException("Short segment $index: $written of ${end - start + 1L} bytes")
                            }
                            return@async
                        } catch (e: IOException) {
                            // Take back this attempt's bytes so that retrying the range on the
                            // next host does not count them twice in progress.
                            downloadedTotal.addAndGet(-written)
                            lastError = e
                            Log.w("EmuHelper", "segDL: segment $index failed on $url", e)
                        }
                    }
                    // Every host failed for this range. The exception fails coroutineScope, which
                    // cancels the segments still running.
                    throw lastError ?: IOException("No host for segment $index")
                }
            }.awaitAll()
        }

        val total = downloadedTotal.get()
        val staticWallMs = (System.currentTimeMillis() - startTime).coerceAtLeast(1L)
        val staticMb = total / 1_048_576.0
        val staticMbps = staticMb / (staticWallMs / 1000.0)
        Log.i(
            "EmuHelper-ADAPTIVE-BENCH",
            "static: ${"%.1f".format(staticMb)}MB in ${"%.1f".format(staticWallMs / 1000.0)}s = " +
                "${"%.2f".format(staticMbps)}MB/s, segments=$segments peakConns=$segments"
        )
        // The final report always carries a rate of 0.0.
        onProgress(total, 0.0)
        total
    }
}
