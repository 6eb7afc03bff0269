/*
 * Runs RemoteSource's segmented download against local MockWebServers that serve a seeded random
 * byte array. The servers answer Range requests with 206 slices and record every Range header they
 * see. Each case downloads into a temp file and compares its bytes with the source; in adaptive
 * mode it also checks the incremental MD5 accumulator, which reads its chunks back from that same
 * destination file. The recorded ranges show how the file was split. The source's host resolution
 * cache shows which hosts were left in the pool.
 */
package io.github.lorvovik.emuhelper.data.source

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** RemoteSource.downloadFileSegmented against MockWebServers that serve a byte array with Range. */
@RunWith(AndroidJUnit4::class)
class DownloadEngineTest {
    private val source = RemoteSource(OkHttpClient())
    private val servers = mutableListOf<MockWebServer>()
    /**
     * Synchronized because the dispatchers add to it from server threads while the test thread
     * reads and clears it. One list is shared by every server in a test.
     */
    private val ranges = Collections.synchronizedList(mutableListOf<String>())

    @After
    fun stop() = servers.forEach { it.shutdown() }

    /** Serves [data] at any path; [failBulk] answers 500 to every range longer than a probe. */
    private fun host(data: ByteArray, failBulk: Boolean = false, slow: Boolean = false): String {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A request without a Range header gets the whole body and is not recorded.
                val range = request.getHeader("Range") ?: return MockResponse().setBody(Buffer().write(data))
                ranges += range
                val m = Regex("bytes=(\\d+)-(\\d+)").matchEntire(range) ?: return MockResponse().setBody(Buffer().write(data))
                val start = m.groupValues[1].toInt()
                // The end is clamped to the last byte, so a range that runs past the end gets a
                // short slice instead of an error.
                val end = minOf(m.groupValues[2].toInt(), data.size - 1)
                // A range of 65,537 bytes or more (end - start >= 65536) gets a 500. Short probe
                // requests still succeed, but every bulk request to this host fails.
                if (failBulk && end - start >= 65536) return MockResponse().setResponseCode(500)
                return MockResponse().setResponseCode(206)
                    .setHeader("Content-Range", "bytes $start-$end/${data.size}")
                    .setBody(Buffer().write(data, start, end - start + 1))
                    .apply { if (slow) throttleBody(256 * 1024, 20, TimeUnit.MILLISECONDS) }
            }
        }
        server.start()
        servers += server
        // Every host serves the same path, so two hosts differ only in the prefix in front of
        // "dir/game.bin".
        return server.url("/dir/game.bin").toString()
    }

    private fun download(urls: List<String>, data: ByteArray, segments: Int, adaptive: Boolean, id: String = ""): File {
        val dest = File.createTempFile("game", ".part")
        // The reader opens the destination file for each call, so the digest is built from bytes
        // the download actually wrote.
        val md5 = IncrementalMd5Accumulator(data.size.toLong(), partitionChunks(data.size.toLong()), { start, length ->
            RandomAccessFile(dest, "r").use { raf -> ByteArray(length).also { raf.seek(start); raf.readFully(it) } }
        })
        runBlocking {
            source.downloadFileSegmented(urls, data.size.toLong(), dest, "dir/game.bin", id, segments, adaptive,
                null, null, null, null, md5, { _, _ -> }, { false })
        }
        assertArrayEquals(data, dest.readBytes())
        // Asked twice to show that reading the finished digest does not change it.
        if (adaptive) repeat(2) { assertEquals(md5Of(data), md5.digestIfComplete()) }
        return dest
    }

    private fun md5Of(data: ByteArray) = MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }

    @Test
    fun staticSegmentsIncludingAFileSmallerThanTheSegmentCount() {
        val data = Random(1).nextBytes(1024 * 1024 + 7)
        download(listOf(host(data)), data, 4, adaptive = false)
        // 1,048,583 / 4 = 262,145 in integer division, so the last static segment starts at
        // 786,435 and takes the remainder up to byte 1,048,582.
        assertTrue("bytes=${3 * (data.size / 4)}-${data.size - 1}" in ranges)

        ranges.clear()
        val tiny = Random(2).nextBytes(10)
        // Ten bytes split into sixteen segments must still come out as valid ranges: the last byte
        // gets its own "bytes=9-9".
        download(listOf(host(tiny)), tiny, 16, adaptive = false)
        assertTrue("bytes=9-9" in ranges)
        // No Range header may contain a double dash.
        assertFalse(ranges.any { "--" in it })
    }

    @Test
    fun adaptiveOverTwoHosts() {
        val data = Random(3).nextBytes(9 * 1024 * 1024 + 123)
        download(listOf(host(data), host(data)), data, 16, adaptive = true)
        // Some request asks for everything from the second chunk to the last byte.
        assertTrue("bytes=${AdaptiveEngine.CHUNK_SIZE}-${data.size - 1}" in ranges)
    }

    @Test
    fun aFailingHostIsEvictedAndTheFileCompletes() {
        val data = Random(4).nextBytes(17 * 1024 * 1024)
        val good = host(data, slow = true)
        // This host fails only bulk ranges, so it answers small requests but cannot serve chunk
        // data.
        val bad = host(data, failBulk = true)
        download(listOf(good, bad), data, 16, adaptive = true, id = "item")
        val pool = source.hostResolutionCache.get("item")!!.hostPrefixes
        // After its chunk requests fail, the bad host is dropped from the item's pool, and only
        // the good host's prefix remains.
        assertEquals(listOf(good.removeSuffix("dir/game.bin")), pool)
    }
}
