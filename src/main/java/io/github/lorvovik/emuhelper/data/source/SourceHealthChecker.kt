/*
 * Probes every catalog link with a HEAD request and reports, per link, whether the host answered
 * with a 2xx or 3xx status, or why it did not. check flattens the catalog into console and URL
 * pairs and starts one IO coroutine per pair. A semaphore lets six probes run at a time, and the
 * results come back in catalog order. probe never throws, so one dead link cannot abort the batch.
 */
package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.data.config.Catalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** Checks that every catalog link still answers on the host. */
class SourceHealthChecker @Inject constructor(client: OkHttpClient) {

    data class LinkHealth(val console: String, val url: String, val ok: Boolean, val reason: String)

    /**
     * Built with newBuilder, so it keeps the injected client's settings, cookie jar included, but
     * a stalled host fails within ten seconds overall.
     */
    private val client = client.newBuilder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /** One result per link of [Catalog.IA_LINKS], in catalog order; a few HEAD requests at a time. */
    suspend fun check(): List<LinkHealth> = coroutineScope {
        val permits = Semaphore(6)
        Catalog.IA_LINKS.flatMap { (console, urls) -> urls.map { console to it } }
            .map { (console, url) -> async(Dispatchers.IO) { permits.withPermit { probe(console, url) } } }
            .awaitAll()
    }

    private fun probe(console: String, url: String): LinkHealth = try {
        client.newCall(Request.Builder().url(url).head().build()).execute().use { resp ->
            LinkHealth(console, url, resp.code in 200..399, "HTTP ${resp.code}")
        }
    } catch (e: Exception) {
        LinkHealth(console, url, false, e.message ?: e.javaClass.simpleName)
    }
}
