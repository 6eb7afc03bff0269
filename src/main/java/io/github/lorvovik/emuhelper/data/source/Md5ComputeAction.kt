package io.github.lorvovik.emuhelper.data.source

import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Computes a file's MD5 lowercase hex digest in 1 MiB chunks, stopping with a
 * CancellationException when a cancel is requested or the scope is no longer
 * active. Returns null on any other read failure so the caller can proceed
 * unverified.
 */
internal class Md5ComputeAction(
    private val file: File,
    private val manager: DownloadManager,
) {
    suspend fun CoroutineScope.computeMd5OrNull(): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).buffered().use { input ->
                val buf = ByteArray(1024 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n == -1) break
                    // Checked once per 1 MiB chunk, after each read, so a cancel stops hashing
                    // within one chunk and before that chunk is digested.
                    if (manager.cancelRequested) throw CancellationException()
                    ensureActive()
                    digest.update(buf, 0, n)
                }
            }
            buildString(32) {
                for (b in digest.digest()) {
                    // Byte is signed, so the mask maps -1 to 255 and keeps the index positive.
                    val v = b.toInt() and 0xFF
                    // High nibble first, so the 16-byte digest becomes 32 characters; 0xAB gives
                    // "ab".
                    append("0123456789abcdef"[v ushr 4]).append("0123456789abcdef"[v and 0x0F])
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so the generic catch below can't turn a cancel into a null result.
            throw e
        } catch (e: Exception) {
            Log.w("EmuHelper", "MD5 verify failed for ${file.name}; proceeding unverified", e)
            null
        }
    }
}
