/*
 * Times a GET of the first "bios" catalog link. The body is read in 64 KiB chunks until 8 MiB have
 * arrived or five seconds have passed. The byte count is then divided by the elapsed seconds to
 * give MB/s, counting 1 MB as 1,048,576 bytes.
 */
package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.data.config.Catalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import javax.inject.Inject

/** Measures the download rate from the archive host with a short, bounded transfer of a catalog file. */
class SpeedTester @Inject constructor(private val client: OkHttpClient) {

    /** MB/s over at most [MAX_MILLIS] or [MAX_BYTES]; throws IOException on an HTTP error or when no bytes arrive. */
    suspend fun run(): Double = withContext(Dispatchers.IO) {
        val url = Catalog.IA_LINKS["bios"]?.firstOrNull() ?: throw IOException("No test file in the catalog")
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val input = resp.body?.byteStream() ?: throw IOException("Empty response")
            val buf = ByteArray(64 * 1024)
            // The clock starts only after the response headers have arrived, so connection setup
            // is left out of the rate.
            val start = System.nanoTime()
            var total = 0L
            while (total < MAX_BYTES && System.nanoTime() - start < MAX_MILLIS * 1_000_000) {
                // Lets cancellation stop the loop between reads instead of after the whole
                // transfer.
                ensureActive()
                val n = input.read(buf)
                if (n < 0) break
                total += n
            }
            if (total == 0L) throw IOException("No data received")
            // The one-millisecond floor keeps the division finite; 8 MiB read in 2 s gives 4.0.
            val seconds = ((System.nanoTime() - start) / 1e9).coerceAtLeast(0.001)
            total / 1_048_576.0 / seconds
        }
    }

    private companion object {
        const val MAX_MILLIS = 5_000L
        const val MAX_BYTES = 8L * 1024 * 1024
    }
}
