package io.github.lorvovik.emuhelper.data.source

/** Result of [decidePrewarm]: whether to warm connections, and to which hosts. */
data class PrewarmDecision(val warm: Boolean, val hosts: List<String>)
