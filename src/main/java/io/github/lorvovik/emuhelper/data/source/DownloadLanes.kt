package io.github.lorvovik.emuhelper.data.source

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore

/**
 * A chunked run's lanes: one worker per entry of [laneRunners], each draining
 * the shared [queue] while it says to keep working, or until the download is
 * cancelled. When the queue is empty a worker races a chunk picked by the
 * queue through a live host; otherwise it downloads the polled chunk through
 * the host [effectiveHostFor] gives its pinned host. Each worker returns its
 * lane index.
 */
internal suspend fun RemoteSource.downloadLanes(
    laneRunners: List<String>,
    queue: ChunkQueue,
    isCancelled: () -> Boolean,
    pickLiveHost: (String, String) -> String,
    racesStarted: AtomicInteger,
    recentRates: RecentRateWindow,
    destFile: File,
    expectedSize: Long,
    connectionBudget: Semaphore,
    confirmedBytes: AtomicLong,
    liveBytes: AtomicLong,
    onReport: suspend () -> Unit,
    onConnAcquired: () -> Unit,
    onConnReleased: () -> Unit,
    onChunkCompleted: (String, Long, Long, String) -> Unit,
    onHostOutcome: (String, Boolean) -> Unit,
    liveMd5: IncrementalMd5Accumulator,
    effectiveHostFor: (String) -> String,
    racesWon: AtomicInteger,
    saveManifest: (Boolean) -> Unit,
): List<Int> = coroutineScope {
    // An empty laneRunners starts no workers and returns an empty list.
    laneRunners.mapIndexed { laneIdx, laneHost ->
        async {
            // One 256 KiB buffer per lane, reused for every chunk that lane fetches, so lanes
            // never share a buffer.
            val buf = ByteArray(262144)

            while (queue.shouldKeepWorking()) {
                // Checked before each poll so a cancelled run takes no new chunks; the exception
                // also cancels sibling lanes through coroutineScope.
                if (isCancelled()) throw CancellationException()
                val chunk = queue.poll()
                if (chunk == null) {
                    // Queue empty: try to race a chunk picked by the queue.
                    val target = queue.pickRaceTarget()
                    if (target != null) {
                        val raceHost = pickLiveHost(laneHost, laneHost)
                        // Counted before the attempt, so races that fail or lose are still counted
                        // as started.
                        racesStarted.incrementAndGet()
                        downloadChunkAttempt(
                            chunk = target,
                            effectiveHost = raceHost,
                            queue = queue,
                            recentRates = recentRates,
                            destFile = destFile,
                            expectedSize = expectedSize,
                            buf = buf,
                            sem = connectionBudget,
                            confirmedBytes = confirmedBytes,
                            liveBytes = liveBytes,
                            isCancelled = isCancelled,
                            onReport = onReport,
                            racing = true,
                            onConnAcquired = onConnAcquired,
                            onConnReleased = onConnReleased,
                            onRaceWon = { racesWon.incrementAndGet() },
                            onChunkCompleted = onChunkCompleted,
                            onHostOutcome = onHostOutcome,
                            onProgressTick = { saveManifest(false) },
                            liveMd5 = liveMd5,
                        )
                        // Back to polling first, so a queued chunk is taken before another race is
                        // started.
                        continue
                    }
                    // Nothing to race yet. Wait 25 ms, then re-check — the
                    // queue may stop asking for work or a race target may appear.
                    delay(25L)
                    continue
                }
                // Looked up for every chunk rather than once per lane.
                val effectiveHost = effectiveHostFor(laneHost)
                downloadChunkAttempt(
                    chunk = chunk,
                    effectiveHost = effectiveHost,
                    queue = queue,
                    recentRates = recentRates,
                    destFile = destFile,
                    expectedSize = expectedSize,
                    buf = buf,
                    sem = connectionBudget,
                    confirmedBytes = confirmedBytes,
                    liveBytes = liveBytes,
                    isCancelled = isCancelled,
                    onReport = onReport,
                    racing = false,
                    onConnAcquired = onConnAcquired,
                    onConnReleased = onConnReleased,
                    onRaceWon = { },
                    onChunkCompleted = onChunkCompleted,
                    onHostOutcome = onHostOutcome,
                    onProgressTick = { saveManifest(false) },
                    liveMd5 = liveMd5,
                )
            }
            // Each result equals its position, since awaitAll keeps laneRunners order.
            laneIdx
        }
    }.awaitAll()
}
