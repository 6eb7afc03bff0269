package io.github.lorvovik.emuhelper.data.source

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import com.github.junrar.Junrar
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.lorvovik.emuhelper.data.config.Catalog
import io.github.lorvovik.emuhelper.data.model.CuratedGame
import io.github.lorvovik.emuhelper.data.model.DownloadStatus
import io.github.lorvovik.emuhelper.data.model.DownloadTask
import io.github.lorvovik.emuhelper.data.storage.CrashLogStore
import io.github.lorvovik.emuhelper.data.storage.HistoryEntry
import io.github.lorvovik.emuhelper.data.storage.HistoryStore
import io.github.lorvovik.emuhelper.data.storage.QueueStore
import io.github.lorvovik.emuhelper.data.storage.SettingsStore
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/**
 * The download queue. A run launches one [DownloadPermitAction] per QUEUED task under a semaphore
 * of the concurrency setting; [downloadOne] fetches, verifies and files one task. The unfinished
 * tasks are saved to [QueueStore] on every status change.
 */
@Singleton
class DownloadManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val source: RemoteSource,
    private val settings: SettingsStore,
    private val historyStore: HistoryStore,
    private val queueStore: QueueStore,
    private val crashLog: CrashLogStore,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _tasks = MutableStateFlow<List<DownloadTask>>(emptyList())
    val tasks: StateFlow<List<DownloadTask>> = _tasks.asStateFlow()
    internal val _isPaused = MutableStateFlow(false)
    val isPaused: StateFlow<Boolean> = _isPaused.asStateFlow()
    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()
    @Volatile internal var cancelRequested = false

    /** Connections shared by every file; the thermal governor holds some back while the device is hot. */
    private val connectionBudget = Semaphore(AdaptiveEngine.MAX_ADAPTIVE_WORKERS)
    internal val thermalGovernor = ThermalPermitGovernor(
        connectionBudget,
        AdaptiveEngine.MAX_ADAPTIVE_WORKERS,
        AdaptiveEngine.THERMAL_REDUCED_CAP,
    )

    private val persistLock = Mutex()
    private var runJob: Job? = null
    /** True while the Wi-Fi-only gate, not the user, holds the queue paused. */
    @Volatile private var wifiPaused = false
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) =
            onNetwork(true, !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED))

        override fun onLost(network: Network) = onNetwork(false, true)
    }
    private var thermalListener: PowerManager.OnThermalStatusChangedListener? = null

    fun enqueue(games: List<CuratedGame>, extract: Boolean, folderUri: String? = null) {
        _tasks.update { list ->
            // A batch on an idle queue replaces the finished tasks.
            (if (_isRunning.value) list else list.filter { it.status !in FINISHED }) +
                games.map { DownloadTask(UUID.randomUUID().toString(), it, extract, folderUri = folderUri) }
        }
        persist()
        start()
    }

    /** Re-enqueues the unfinished tasks saved by an earlier process, when idle. */
    suspend fun restoreQueue() {
        if (_isRunning.value) return
        val saved = queueStore.queue.first()
        if (saved.isEmpty()) return
        _tasks.value = saved.map {
            it.copy(downloadedBytes = 0L, speedBytesPerSec = 0.0, status = DownloadStatus.QUEUED, error = null)
        }
        start()
    }

    fun pause() {
        _isPaused.value = true
    }

    fun resume() {
        _isPaused.value = false
    }

    fun cancelAll() {
        cancelRequested = true
        _isPaused.value = false
        runJob?.cancel()
        _tasks.update { list ->
            list.map {
                if (it.status in FINISHED) it else it.copy(status = DownloadStatus.CANCELLED, speedBytesPerSec = 0.0)
            }
        }
        persist()
    }

    internal fun updateTask(taskId: String, transform: (DownloadTask) -> DownloadTask) {
        var statusChanged = false
        _tasks.update { list ->
            list.map { task ->
                if (task.id != taskId) task else transform(task).also { statusChanged = it.status != task.status }
            }
        }
        if (statusChanged) persist()
    }

    private fun persist() {
        scope.launch {
            persistLock.withLock { queueStore.save(_tasks.value.filter { it.status !in FINISHED }) }
        }
    }

    private fun start() {
        synchronized(this) {
            if (_isRunning.value && runJob?.isActive == true) return
            cancelRequested = false
            setRunning(true)
            runJob = scope.launch { runQueue() }
        }
        runCatching { ContextCompat.startForegroundService(context, Intent(context, DownloadService::class.java)) }
            .onFailure { Log.w("EmuHelper", "download service not started", it) }
    }

    /** Runs QUEUED tasks batch by batch until none is left; tasks enqueued meanwhile join the next batch. */
    private suspend fun runQueue() {
        val job = currentCoroutineContext().job
        try {
            val permits = Semaphore(settings.concurrency.first())
            val customRoot = settings.downloadFolder.first()?.let { DocumentFile.fromTreeUri(context, it) }
            val defaultRoot = context.getExternalFilesDir(null) ?: context.filesDir
            val started = HashSet<String>()
            while (true) {
                val batch = synchronized(this) {
                    _tasks.value.filter { it.status == DownloadStatus.QUEUED && it.id !in started }
                        .also { if (it.isEmpty()) setRunning(false) }
                }
                if (batch.isEmpty()) break
                batch.mapTo(started) { it.id }
                prewarm(batch)
                coroutineScope {
                    for (task in batch) {
                        val action = DownloadPermitAction(permits, this@DownloadManager, task.id, customRoot, defaultRoot)
                        launch { action.run() }
                    }
                }
            }
        } finally {
            // A cancelled run ends here; a newer run may already own the flag.
            synchronized(this) { if (runJob === job) setRunning(false) }
        }
    }

    /** Flips [isRunning] (under the lock) and registers the network and thermal listeners while it is true. */
    private fun setRunning(running: Boolean) {
        if (_isRunning.value == running) return
        _isRunning.value = running
        val power = context.getSystemService(PowerManager::class.java)!!
        if (running) {
            connectivity.registerDefaultNetworkCallback(networkCallback)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val listener = PowerManager.OnThermalStatusChangedListener { status ->
                    scope.launch { ThermalStatusAction(this@DownloadManager, status).run() }
                }
                power.addThermalStatusListener(listener)
                thermalListener = listener
            }
        } else {
            connectivity.unregisterNetworkCallback(networkCallback)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) thermalListener?.let { power.removeThermalStatusListener(it) }
        }
    }

    /** The Wi-Fi-only gate: pauses off unmetered Wi-Fi and resumes what it paused. */
    private fun onNetwork(connected: Boolean, metered: Boolean) {
        scope.launch {
            when (decideWifiGovernorAction(settings.wifiOnly.first(), connected, metered, wifiPaused)) {
                WifiGovernorAction.PAUSE -> {
                    wifiPaused = true
                    _isPaused.value = true
                }
                WifiGovernorAction.RESUME -> {
                    wifiPaused = false
                    _isPaused.value = false
                }
                WifiGovernorAction.NONE -> Unit
            }
        }
    }

    /** Warms connections to the first hosts of a batch. */
    private suspend fun prewarm(batch: List<DownloadTask>) {
        val urls = batch.map { RemoteSource.downloadUrl(it.game.identifier, it.game.filename) }
        val decision = decidePrewarm(urls, settings.wifiOnly.first(), connectivity.isActiveNetworkMetered)
        if (decision.warm) decision.hosts.forEach { source.resolveFinalUrl(it) }
    }

    internal suspend fun downloadOne(id: String, customRoot: DocumentFile?, defaultRoot: File) {
        val task = _tasks.value.firstOrNull { it.id == id } ?: return
        val game = task.game
        val name = game.filename.substringAfterLast('/')
        val folder = Catalog.folderForConsole(game.console)
        val part = File(context.cacheDir, "$id.part")
        val job = currentCoroutineContext().job
        updateTask(id) { it.copy(status = DownloadStatus.DOWNLOADING, error = null) }
        try {
            val adaptive = settings.adaptiveEngine.first()
            val strategy = decideMd5Strategy(
                adaptive = adaptive && game.size >= AdaptiveEngine.CHUNK_SIZE,
                resumed = false,
                expectedMd5Blank = game.md5.isBlank(),
            )
            val incrementalMd5 = if (strategy == Md5Strategy.INCREMENTAL_THEN_FULL) {
                IncrementalMd5Accumulator(game.size, partitionChunks(game.size), { start, length ->
                    RandomAccessFile(part, "r").use { raf ->
                        ByteArray(length).also { raf.seek(start); raf.readFully(it) }
                    }
                })
            } else {
                null
            }
            val reporter = DownloadProgressReporter(this, id)
            source.downloadFileSegmented(
                candidateUrls = source.mirrorUrls(game.identifier, game.filename),
                expectedSize = game.size,
                destFile = part,
                relativeName = game.filename,
                identifier = game.identifier,
                segments = settings.segments.first(),
                adaptive = adaptive,
                connectionBudget = connectionBudget,
                scheduler = null,
                fileId = id,
                liveDemands = null,
                incrementalMd5 = incrementalMd5,
                // The engine reports MB/s; the task keeps bytes per second.
                onProgress = { bytes, mbPerSec -> reporter.report(bytes, mbPerSec * 1_048_576.0) },
                isCancelled = { cancelRequested || !job.isActive },
            )
            updateTask(id) { it.copy(status = DownloadStatus.VERIFYING, speedBytesPerSec = 0.0) }
            if (game.md5.isNotBlank()) {
                // The incremental digest is null when the file did not go through the chunked path.
                val md5 = incrementalMd5?.digestIfComplete()
                    ?: with(Md5ComputeAction(part, this)) { coroutineScope { computeMd5OrNull() } }
                if (md5 != null && !md5.equals(game.md5, ignoreCase = true)) {
                    throw CorruptDownloadException("MD5 mismatch for $name")
                }
            }
            val root = task.folderUri?.let { DocumentFile.fromTreeUri(context, Uri.parse(it)) } ?: customRoot
            store(part, name, folder, task.extract, root, defaultRoot)
            // Recorded first, so whoever sees DONE also finds the history entry.
            record(game, folder, DownloadStatus.DONE)
            updateTask(id) { it.copy(status = DownloadStatus.DONE, downloadedBytes = game.size) }
        } catch (e: CancellationException) {
            updateTask(id) { it.copy(status = DownloadStatus.CANCELLED, speedBytesPerSec = 0.0) }
            throw e
        } catch (e: Exception) {
            Log.w("EmuHelper", "download failed: $name", e)
            updateTask(id) {
                it.copy(status = DownloadStatus.FAILED, speedBytesPerSec = 0.0, error = e.message ?: e.toString())
            }
            record(game, folder, DownloadStatus.FAILED)
            crashLog.add("download", "$name: ${e.message ?: e}")
        } finally {
            part.delete()
        }
    }

    /** Files the download into [folder]; a .rar is unpacked there when [extract] is set, or kept if that fails. */
    private fun store(
        part: File,
        name: String,
        folder: String,
        extract: Boolean,
        customRoot: DocumentFile?,
        defaultRoot: File,
    ) {
        if (extract && name.endsWith(".rar", ignoreCase = true)) {
            val out = File(context.cacheDir, "${part.name}.x").apply { deleteRecursively(); mkdirs() }
            try {
                Junrar.extract(part, out)
                for (file in out.walkTopDown().filter { it.isFile }) {
                    copyInto(file, file.name, folder, customRoot, defaultRoot)
                }
                return
            } catch (e: Exception) {
                Log.w("EmuHelper", "extract failed for $name; keeping the archive", e)
            } finally {
                out.deleteRecursively()
            }
        }
        copyInto(part, name, folder, customRoot, defaultRoot)
    }

    /** Copies [file] as [name] into [folder] of the SAF tree [customRoot], else of [defaultRoot]. */
    private fun copyInto(file: File, name: String, folder: String, customRoot: DocumentFile?, defaultRoot: File) {
        if (customRoot == null) {
            file.copyTo(File(File(defaultRoot, folder), name), overwrite = true)
            return
        }
        val dir = customRoot.findFile(folder) ?: customRoot.createDirectory(folder)
            ?: throw IOException("Cannot create folder $folder")
        dir.findFile(name)?.delete()
        val doc = dir.createFile("application/octet-stream", name) ?: throw IOException("Cannot create $name")
        val out = context.contentResolver.openOutputStream(doc.uri) ?: throw IOException("Cannot write $name")
        out.use { file.inputStream().use { input -> input.copyTo(it) } }
    }

    private suspend fun record(game: CuratedGame, folder: String, status: DownloadStatus) {
        historyStore.add(
            HistoryEntry(
                filename = game.filename,
                subfolder = folder,
                sizeBytes = game.size,
                status = status.name,
                timestampMillis = System.currentTimeMillis(),
                identifier = game.identifier,
                console = game.console,
                name = game.name,
                md5 = game.md5,
            )
        )
    }

    private companion object {
        val FINISHED = setOf(DownloadStatus.DONE, DownloadStatus.FAILED, DownloadStatus.CANCELLED)
    }
}
