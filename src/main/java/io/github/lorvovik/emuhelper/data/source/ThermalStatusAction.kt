package io.github.lorvovik.emuhelper.data.source

/**
 * Passes a raw thermal status to the thermal governor. Any failure is
 * swallowed by `runCatching`.
 */
internal class ThermalStatusAction(
    private val manager: DownloadManager,
    private val status: Int,
) {
    suspend fun run() {
        // runCatching catches every Throwable, including cancellation, so nothing reaches the
        // caller.
        runCatching { manager.thermalGovernor.applyThermalStatus(status) }
    }
}
