package io.github.lorvovik.emuhelper.data.source

import android.util.Log
import io.github.lorvovik.emuhelper.data.model.GameFile
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class RemoteSource @Inject constructor(private val client: OkHttpClient) {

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
            if (expectedSize >= AdaptiveEngine.CHUNK_SIZE) {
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
        // in 3 segments gives segSize 3 and the inclusive ranges 0-2, 3-5 and 6-9. A file smaller
        // than the segment count gets one segment per byte, so no range is empty.
        val segs = minOf(segments.toLong(), expectedSize).toInt()
        val segSize = expectedSize / segs
        val ranges = (0 until segs).map { i ->
            val start = i * segSize
            val end = if (i == segs - 1) expectedSize - 1L else start + segSize - 1L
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

    /** [client] for chunk fetches: a stream silent for [AdaptiveEngine.STALL_TIMEOUT_MS] times out as a stall. */
    private val chunkClient by lazy {
        client.newBuilder().readTimeout(AdaptiveEngine.STALL_TIMEOUT_MS, TimeUnit.MILLISECONDS).build()
    }

    /** Host pools already resolved and ranked, per item identifier. */
    val hostResolutionCache = HostResolutionCache(ttlMs = AdaptiveEngine.HOST_CACHE_TTL_MS)

    /**
     * Candidate URLs for one file: its download URL, then the same path on the item's mirrors
     * `d1` and `d2` when the metadata names them. While [hostResolutionCache] holds the item,
     * [downloadFileSegmented] takes its hosts from there, so the metadata is not fetched again.
     */
    suspend fun mirrorUrls(identifier: String, path: String): List<String> {
        val url = downloadUrl(identifier, path)
        if (hostResolutionCache.get(identifier) != null) return listOf(url)
        val meta = try {
            metadata(identifier)
        } catch (e: IOException) {
            return listOf(url)
        }
        val dir = meta.str("dir")
        val mirrors = listOf(meta.str("d1"), meta.str("d2")).filter { it.isNotBlank() && dir.isNotBlank() }
        return listOf(url) + mirrors.map { "https://$it$dir/" + url.substringAfter("/download/$identifier/") }
    }

    /** Every file of an item. Throws IOException("Item not found: …") for an unknown item. */
    suspend fun itemFiles(identifier: String): List<GameFile> = files(identifier, originalOnly = false)

    /**
     * Source files behind a catalog link `https://archive.org/download/<item>[/<dir>/ | /<file>]`:
     * the files under <dir>, the single <file>, or the whole item.
     */
    suspend fun listLink(link: String): List<GameFile> {
        val segments = link.toHttpUrl().pathSegments.drop(1)
        // A trailing slash leaves an empty last segment, so "dir/" keeps its slash.
        val sub = segments.drop(1).joinToString("/")
        return files(segments.first(), originalOnly = true).filter {
            sub.isEmpty() || if (sub.endsWith('/')) it.name.startsWith(sub) else it.name == sub
        }
    }

    /** True when the item's metadata marks it access-restricted. */
    suspend fun needsLogin(identifier: String): Boolean =
        metadata(identifier)["metadata"]?.jsonObject?.str("access-restricted-item") == "true"

    /**
     * Signs in to the archive account; the session cookies land in the client's cookie jar.
     * Throws IOException with the host's message when refused.
     */
    suspend fun login(email: String, password: String): Unit = withContext(Dispatchers.IO) {
        val form = FormBody.Builder().add("username", email).add("password", password).build()
        val request = Request.Builder().url("https://archive.org/account/login").post(form).build()
        client.newCall(request).execute().use { response ->
            val reply = runCatching { Json.parseToJsonElement(response.body!!.string()).jsonObject }.getOrNull()
            if (!response.isSuccessful || reply?.str("status") != "ok") {
                val message = reply?.str("message")?.ifBlank { null }
                throw IOException(message ?: "Sign-in failed (HTTP ${response.code})")
            }
        }
    }

    private suspend fun files(identifier: String, originalOnly: Boolean): List<GameFile> {
        val files = metadata(identifier)["files"]?.jsonArray ?: throw IOException("Item not found: $identifier")
        return files.map { it.jsonObject }
            .filter { !originalOnly || it.str("source") == "original" }
            .map {
                val name = it.str("name")
                GameFile(
                    filename = name.substringAfterLast('/'),
                    name = name,
                    size = it.str("size").toLongOrNull() ?: 0L,
                    identifier = identifier,
                    md5 = it.str("md5"),
                )
            }
    }

    /** The item's metadata document; an unknown item gives `{}`. */
    private suspend fun metadata(identifier: String): JsonObject = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url("https://archive.org/metadata/$identifier").build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $identifier")
            Json.parseToJsonElement(it.body!!.string()).jsonObject
        }
    }

    private fun JsonObject.str(key: String): String = this[key]?.jsonPrimitive?.contentOrNull ?: ""

    /** Follows the redirects of [url] with a one-byte GET; the final URL, or null on failure. */
    fun resolveFinalUrl(url: String): String? = runCatching {
        client.newCall(Request.Builder().url(url).header("Range", "bytes=0-0").build()).execute().use {
            if (it.isSuccessful) it.request.url.toString() else null
        }
    }.getOrNull()

    /**
     * Probes each host with a 64 KiB ranged GET and returns the hosts that answered, fastest
     * first. The measured rates (bytes/ms) are put into [probeRates] when it is given.
     */
    fun rankHosts(hosts: List<String>, probeRates: HashMap<String, Double>?): List<String> {
        val rates = hosts.distinct().mapNotNull { url ->
            runCatching {
                val t0 = System.nanoTime()
                val request = Request.Builder().url(url).header("Range", "bytes=0-65535").build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@use null
                    // Reads at most 64 KiB even when the host ignores the range.
                    val body = response.body!!.source()
                    body.request(65536L)
                    url to body.buffer.size / ((System.nanoTime() - t0) / 1e6).coerceAtLeast(1.0)
                }
            }.getOrNull()
        }
        probeRates?.putAll(rates)
        return rates.sortedByDescending { it.second }.map { it.first }
    }

    /** True when [url] answers a one-byte range request with 206. */
    fun supportsRange(url: String): Boolean = runCatching {
        client.newCall(Request.Builder().url(url).header("Range", "bytes=0-0").build()).execute().use {
            it.code == HttpURLConnection.HTTP_PARTIAL
        }
    }.getOrDefault(false)

    /**
     * [url] without its last path segments, as many as [encodedPath] has: the host prefix,
     * ending in '/'. Segments are counted rather than compared, because a redirect may encode
     * the path differently.
     */
    fun stripEncodedSuffix(url: String, encodedPath: String): String {
        var end = url.length
        repeat(encodedPath.count { it == '/' } + 1) { end = url.lastIndexOf('/', end - 1) }
        return url.substring(0, end + 1)
    }

    /**
     * Streams [url] into [destFile] over one connection, reporting (bytes, MB/s) at most every
     * 500 ms and finally with a rate of 0.0. A known [expectedSize] must be met. Returns the
     * bytes written.
     */
    suspend fun singleStreamTo(
        url: String,
        expectedSize: Long,
        destFile: File,
        onProgress: suspend (Long, Double) -> Unit,
        isCancelled: () -> Boolean,
    ): Long {
        destFile.parentFile?.mkdirs()
        val startTime = System.currentTimeMillis()
        var lastReport = startTime
        var total = 0L
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val input = response.body!!.byteStream()
            destFile.outputStream().use { out ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    if (isCancelled()) throw CancellationException("Download cancelled")
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    total += n
                    val now = System.currentTimeMillis()
                    if (now - lastReport >= 500L) {
                        lastReport = now
                        onProgress(total, total / 1_048_576.0 / ((now - startTime) / 1000.0))
                    }
                }
            }
        }
        if (expectedSize > 0L && total != expectedSize) {
            throw IOException("Short download: $total of $expectedSize bytes")
        }
        onProgress(total, 0.0)
        return total
    }

    /**
     * Chunked download: [destFile] is sized up front and cut into [AdaptiveEngine.CHUNK_SIZE]
     * chunks in a [ChunkQueue], which the lanes [planLanes] gives over the ranked [hosts] drain
     * (at most [segments] streams). A host that fails 3 times in a row is dead: its lanes move
     * to the best live host and [onHostDead] is told. Completed chunks feed [incrementalMd5].
     * [scheduler], [fileId] and [liveDemands] are not used. Returns the file size.
     */
    suspend fun downloadAdaptive(
        hosts: List<String>,
        expectedSize: Long,
        destFile: File,
        segments: Int,
        connectionBudget: Semaphore,
        probeRates: Map<String, Double>,
        onProgress: suspend (Long, Double) -> Unit,
        isCancelled: () -> Boolean,
        scheduler: MirrorScheduler?,
        fileId: String?,
        liveDemands: (() -> List<FileDemand>)?,
        onHostDead: (String) -> Unit,
        incrementalMd5: IncrementalMd5Accumulator?,
    ): Long {
        destFile.parentFile?.mkdirs()
        RandomAccessFile(destFile, "rw").use { it.setLength(expectedSize) }
        val queue = ChunkQueue(partitionChunks(expectedSize, AdaptiveEngine.CHUNK_SIZE))
        val ranked = hosts.distinct().sortedByDescending { probeRates[it] ?: 0.0 }
        val lanes = planLanes(
            ranked,
            segments.coerceAtMost(AdaptiveEngine.MAX_ADAPTIVE_WORKERS),
            AdaptiveEngine.PREFERRED_STREAMS_PER_HOST,
            AdaptiveEngine.MAX_STREAMS_PER_HOST,
        )
        val failuresInRow = ConcurrentHashMap<String, Int>()
        val dead = ConcurrentHashMap.newKeySet<String>()
        val liveHost = { host: String -> if (host !in dead) host else ranked.firstOrNull { it !in dead } ?: host }
        val confirmedBytes = AtomicLong()
        val liveBytes = AtomicLong()
        downloadLanes(
            laneRunners = lanes.flatMap { lane -> List(lane.streams) { lane.host } },
            queue = queue,
            isCancelled = isCancelled,
            pickLiveHost = { host, _ -> liveHost(host) },
            racesStarted = AtomicInteger(),
            recentRates = RecentRateWindow(AdaptiveEngine.RECENT_RATE_WINDOW),
            destFile = destFile,
            expectedSize = expectedSize,
            connectionBudget = connectionBudget,
            confirmedBytes = confirmedBytes,
            liveBytes = liveBytes,
            // Reported in MB/s like the other paths.
            onReport = reportProgress(
                Any(),
                System.currentTimeMillis(),
                { bytes, bps -> onProgress(bytes, bps / 1_048_576.0) },
                confirmedBytes,
                liveBytes,
                AtomicLong(),
            ),
            onConnAcquired = {},
            onConnReleased = {},
            onChunkCompleted = { _, _, _, _ -> },
            onHostOutcome = { host, ok ->
                if (ok) {
                    failuresInRow.remove(host)
                } else if (failuresInRow.merge(host, 1) { a, b -> a + b }!! >= 3 && dead.add(host)) {
                    onHostDead(host)
                }
            },
            liveMd5 = incrementalMd5 ?: IncrementalMd5Accumulator(0L, emptyList(), { _, _ -> ByteArray(0) }),
            effectiveHostFor = liveHost,
            racesWon = AtomicInteger(),
            saveManifest = {},
        )
        if (!queue.allDone()) throw IOException("Chunks ${queue.failedIndices()} failed on every host")
        onProgress(expectedSize, 0.0)
        return expectedSize
    }

    /**
     * One ranged fetch of [chunk] from [effectiveHost], written at its offset in [destFile]
     * under a permit of [sem]. A complete chunk is marked done (the first finisher of a race
     * wins), confirmed, sampled into [recentRates] and fed to [liveMd5]. A fetch that stays far
     * below the recent chunk rate, or stops mid-stream, is given back as a stall; a failed one counts against the
     * chunk and its host, except for a racer, which only ends its race.
     */
    internal suspend fun downloadChunkAttempt(
        chunk: Chunk,
        effectiveHost: String,
        queue: ChunkQueue,
        recentRates: RecentRateWindow,
        destFile: File,
        expectedSize: Long,
        buf: ByteArray,
        sem: Semaphore,
        confirmedBytes: AtomicLong,
        liveBytes: AtomicLong,
        isCancelled: () -> Boolean,
        onReport: suspend () -> Unit,
        racing: Boolean,
        onConnAcquired: () -> Unit,
        onConnReleased: () -> Unit,
        onRaceWon: () -> Unit,
        onChunkCompleted: (String, Long, Long, String) -> Unit,
        onHostOutcome: (String, Boolean) -> Unit,
        onProgressTick: () -> Unit,
        liveMd5: IncrementalMd5Accumulator,
    ) {
        val startTime = System.currentTimeMillis()
        var written = 0L
        var stalled = false
        try {
            sem.withPermit {
                onConnAcquired()
                try {
                    val request = Request.Builder().url(effectiveHost)
                        .header("Range", "bytes=${chunk.start}-${chunk.end}").build()
                    chunkClient.newCall(request).execute().use { response ->
                        // A 200 would carry the file from byte 0, so only 206 is written.
                        if (response.code != HttpURLConnection.HTTP_PARTIAL) {
                            throw IOException("HTTP ${response.code} for chunk ${chunk.index}")
                        }
                        val input = response.body!!.byteStream()
                        RandomAccessFile(destFile, "rw").use { raf ->
                            raf.seek(chunk.start)
                            var windowStart = startTime
                            var windowBytes = 0L
                            var slowWindows = 0
                            // Stops early once the other side of a race has finished the chunk.
                            while (written < chunk.length && !queue.isDone(chunk.index)) {
                                if (isCancelled()) throw CancellationException("Download cancelled")
                                val want = minOf(buf.size.toLong(), chunk.length - written).toInt()
                                val n = input.read(buf, 0, want)
                                if (n < 0) break
                                raf.write(buf, 0, n)
                                written += n
                                windowBytes += n
                                liveBytes.addAndGet(n.toLong())
                                onReport()
                                val now = System.currentTimeMillis()
                                if (now - windowStart >= AdaptiveEngine.MIN_SAMPLE_MS) {
                                    val rate = windowBytes.toDouble() / (now - windowStart)
                                    slowWindows = if (recentRates.isBelowBar(rate)) slowWindows + 1 else 0
                                    if (recentRates.shouldSoftStall(rate, now - startTime, slowWindows)) {
                                        stalled = true
                                        break
                                    }
                                    windowStart = now
                                    windowBytes = 0L
                                }
                            }
                        }
                    }
                } finally {
                    onConnReleased()
                }
            }
        } catch (e: SocketTimeoutException) {
            // A stream that stopped after sending bytes is a stall (requeued); a silent host is an error.
            stalled = written > 0
            Log.w("EmuHelper", "chunk ${chunk.index} timed out on $effectiveHost", e)
        } catch (e: IOException) {
            Log.w("EmuHelper", "chunk ${chunk.index} failed on $effectiveHost", e)
        }
        val elapsedMs = (System.currentTimeMillis() - startTime).coerceAtLeast(1L)
        when {
            written == chunk.length -> {
                onHostOutcome(effectiveHost, true)
                if (queue.markDone(chunk)) {
                    if (racing) onRaceWon()
                    recentRates.record(chunk.length.toDouble() / elapsedMs)
                    confirmedBytes.addAndGet(chunk.length)
                    liveMd5.onChunkDone(chunk.index)
                    onChunkCompleted(effectiveHost, chunk.length, elapsedMs, if (racing) "race" else "lane")
                    onProgressTick()
                    onReport()
                }
            }
            queue.isDone(chunk.index) -> Unit // the other side of the race finished it
            racing -> queue.endRace(chunk)
            stalled -> queue.requeueStall(chunk, AdaptiveEngine.MAX_STALL_REQUEUES)
            else -> {
                onHostOutcome(effectiveHost, false)
                queue.recordErrorOrFail(chunk, AdaptiveEngine.MAX_ERROR_ATTEMPTS)
            }
        }
    }

    companion object {
        /** Percent-encodes one path segment, a space as %20. */
        private fun encodeSegment(segment: String): String =
            URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

        /** `https://archive.org/download/<identifier>/<encoded path>`. */
        fun downloadUrl(identifier: String, path: String): String =
            "https://archive.org/download/$identifier/" + path.split('/').joinToString("/") { encodeSegment(it) }
    }
}
