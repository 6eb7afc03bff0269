package io.github.lorvovik.emuhelper.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ScanCategory { NES, PSXPLANET, ARCADE, MISC }
