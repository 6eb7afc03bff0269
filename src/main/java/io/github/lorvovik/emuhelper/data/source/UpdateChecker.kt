/*
 * Downloads a small JSON release feed and reads its tag, optional notes and APK link. It returns
 * them only when the tag is a higher version than the running build. Network and parsing failures
 * both surface as IOException, so a caller handles one exception type. The class keeps no state
 * between calls.
 */
package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/** Reads the app's release feed and tells whether a newer build than this one is published. */
@Singleton
class UpdateChecker @Inject constructor(private val client: OkHttpClient) {

    data class UpdateInfo(val latestTag: String, val notes: String, val apkUrl: String)

    /** The latest release when it is newer than [BuildConfig.VERSION_NAME], else null. Throws IOException on failure. */
    suspend fun check(): UpdateInfo? = withContext(Dispatchers.IO) {
        val body = client.newCall(Request.Builder().url(FEED_URL).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body?.string() ?: throw IOException("Empty response")
        }
        /**
         * A missing tag or apk field, a root that is not an object, or a value that is not a
         * primitive all throw here and are wrapped below; a missing notes field becomes an empty
         * string.
         */
        val info = try {
            val obj = Json.parseToJsonElement(body).jsonObject
            UpdateInfo(
                latestTag = obj.getValue("tag").jsonPrimitive.content,
                notes = obj["notes"]?.jsonPrimitive?.content ?: "",
                apkUrl = obj.getValue("apk").jsonPrimitive.content,
            )
        } catch (e: Exception) {
            throw IOException("Bad release feed", e)
        }
        if (isNewer(info.latestTag, BuildConfig.VERSION_NAME)) info else null
    }

    companion object {
        const val FEED_URL = "https://releases.example.com/emuhelper/latest.json"

        /** Compares dotted versions part by part as numbers ("v" prefix and non-digit tails ignored). */
        private fun isNewer(tag: String, current: String): Boolean {
            // Only the leading digits of each part count, and anything else reads as 0. For
            // example, "v1.3-beta" gives [1, 3], and a digit run too long for Int also reads as 0.
            fun parts(v: String) = v.trim().removePrefix("v").split('.').map { p -> p.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
            val a = parts(tag)
            val b = parts(current)
            // The shorter list is padded with zeros. "v1.10.0" against "1.9.2" is newer because 10
            // > 9, while "1.2" against "1.2.0" is equal and returns false.
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                if (x != y) return x > y
            }
            return false
        }
    }
}
