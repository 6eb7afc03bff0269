package io.github.lorvovik.emuhelper.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.io.IOException
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

data class SearchResult(val identifier: String, val title: String)

data class SearchUiState(
    val query: String = "",
    val results: List<SearchResult> = emptyList(),
    val searched: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val showDisclaimer: Boolean = false,
)

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val okHttpClient: OkHttpClient,
    source: RemoteSource,
    private val settings: SettingsStore,
) : ViewModel() {

    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    fun setQuery(query: String) = _state.update { it.copy(query = query) }

    /** Searches the archive's items; a blank query does nothing, and the disclaimer comes first once. */
    fun search() {
        val query = _state.value.query.trim()
        if (query.isBlank()) return
        viewModelScope.launch {
            if (!settings.seenSearchDisclaimer.first()) {
                _state.update { it.copy(showDisclaimer = true) }
                return@launch
            }
            _state.update { it.copy(loading = true, error = null) }
            try {
                val results = withContext(Dispatchers.IO) { fetch(query) }
                _state.update { it.copy(results = results, searched = true, loading = false) }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = e.message ?: "Search failed.") }
            }
        }
    }

    fun acceptDisclaimer() {
        _state.update { it.copy(showDisclaimer = false) }
        viewModelScope.launch {
            settings.setSeenSearchDisclaimer(true)
            search()
        }
    }

    fun dismissDisclaimer() = _state.update { it.copy(showDisclaimer = false) }

    private fun fetch(query: String): List<SearchResult> {
        val url = "https://archive.org/advancedsearch.php?q=" + URLEncoder.encode(query, "UTF-8") +
            "&fl[]=identifier&fl[]=title&rows=50&output=json"
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Search failed: HTTP ${response.code}")
            val root = Json.parseToJsonElement(response.body!!.string()).jsonObject
            val docs = (root["response"] as? JsonObject)?.get("docs")?.jsonArray ?: return emptyList()
            return docs.mapNotNull { doc ->
                val obj = doc as? JsonObject ?: return@mapNotNull null
                val id = (obj["identifier"] as? JsonPrimitive)?.content ?: return@mapNotNull null
                SearchResult(id, (obj["title"] as? JsonPrimitive)?.content ?: id)
            }
        }
    }
}
