package io.github.lorvovik.emuhelper.data.source

import java.util.concurrent.atomic.AtomicLong

/**
 * Throttled progress reporter for a chunked run: reports at most once every
 * 350ms. Throughput is live bytes over wall-clock time since [startTime].
 */
internal fun reportProgress(
    reportLock: Any,
    startTime: Long,
    onProgress: suspend (confirmedBytes: Long, throughputBps: Double) -> Unit,
    confirmedBytes: AtomicLong,
    liveBytes: AtomicLong,
    lastReport: AtomicLong,
): suspend () -> Unit = {
    val now = System.currentTimeMillis()
    val doReport = synchronized(reportLock) {
        // Check and update share the lock, so concurrent callers produce one report per 350 ms
        // window.
        if (now - lastReport.get() >= 350L) {
            lastReport.set(now)
            true
        } else {
            false
        }
    }
    if (doReport) {
        // Floored at 1 ms against dividing by zero; 700000 bytes over 2000 ms gives 350000 B/s.
        val elapsedSec = ((now - startTime).coerceAtLeast(1L)) / 1000.0
        val bps = liveBytes.get() / elapsedSec
        onProgress(confirmedBytes.get(), bps)
    }
}
