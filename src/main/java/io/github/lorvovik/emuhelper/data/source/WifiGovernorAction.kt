package io.github.lorvovik.emuhelper.data.source

/**
 * What to do with the transfer queue in reaction to a wifi state change.
 */
internal enum class WifiGovernorAction { PAUSE, RESUME, NONE }
