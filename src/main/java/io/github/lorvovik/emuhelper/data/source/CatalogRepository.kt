package io.github.lorvovik.emuhelper.data.source

import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.config.CatalogData
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fetches the remote catalog overlay, merges it over the baked-in catalog and makes the result
 * live. The last good overlay is cached in settings and applied when the fetch fails.
 */
@Singleton
class CatalogRepository @Inject constructor(
    private val settings: SettingsStore,
    private val client: OkHttpClient,
) {
    suspend fun refresh(): RefreshResult = withContext(Dispatchers.IO) {
        val live = Catalog.catalogFlow.value
        try {
            val body = client.newCall(Request.Builder().url(CATALOG_URL).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Catalog fetch failed: HTTP ${response.code}")
                response.body?.string().orEmpty()
            }
            val merged = merge(body)
            Catalog.applyRemote(merged)
            settings.setCachedRemoteCatalog(body)
            settings.setLastCatalogFetch(System.currentTimeMillis())
            if (merged != live) RefreshResult.Updated else RefreshResult.UpToDate
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val cached = settings.cachedRemoteCatalog.first()
            if (cached.isNotBlank()) runCatching { merge(cached) }.onSuccess { Catalog.applyRemote(it) }
            RefreshResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /** Remote keys replace or add to the baked-in maps; a remote display order replaces the baked one. */
    private fun merge(json: String): CatalogData {
        val remote = Json.parseToJsonElement(json).jsonObject
        val baked = Catalog.bakedIn()
        fun section(name: String): Map<String, JsonElement> = remote[name]?.jsonObject.orEmpty()
        fun JsonObject.text(name: String, default: String) = this[name]?.jsonPrimitive?.content ?: default
        return CatalogData(
            iaLinks = baked.iaLinks + section("iaLinks").mapValues { (_, v) -> v.jsonArray.map { it.jsonPrimitive.content } },
            consoles = baked.consoles + section("consoles").mapValues { (k, v) ->
                val d = v.jsonObject
                Catalog.ConsoleDesc(d.text("key", k), d.text("display", k), d.text("folder", k), d.text("emulator", ""))
            },
            consoleColors = baked.consoleColors + section("consoleColors").mapValues { it.value.jsonPrimitive.long },
            displayOrder = remote["displayOrder"]?.jsonArray?.map { it.jsonPrimitive.content } ?: baked.displayOrder,
        )
    }

    companion object {
        /** Address of the remote catalog overlay. */
        const val CATALOG_URL = "https://catalog.example.com/emuhelper/catalog.json"
    }
}
