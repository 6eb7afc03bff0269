package io.github.lorvovik.emuhelper.data.source

/** Snapshot of the device's memory, CPU cores and model. */
data class DeviceInfo(
    val totalRamMb: Long,
    val availRamMb: Long,
    val cpuCores: Int,
    val model: String,
)
