package io.github.lorvovik.emuhelper.data.source

/** A host and the number of concurrent streams [planLanes] gives it. */
data class Lane(val host: String, val streams: Int)
