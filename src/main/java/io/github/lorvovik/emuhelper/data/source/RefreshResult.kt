package io.github.lorvovik.emuhelper.data.source

/**
 * Outcome of a release-source refresh.
 *
 * Distinguishes a feed that simply has nothing new ([UpToDate]) from one
 * that published an update ([Updated]), a failed refresh ([Failed]) and a
 * source without refresh support ([Disabled]).
 */
sealed class RefreshResult {
    /** A new release index is available. */
    data object Updated : RefreshResult()

    /** Nothing new since the last refresh. */
    data object UpToDate : RefreshResult()

    /** Refresh could not run; [msg] describes why. */
    data class Failed(val msg: String) : RefreshResult()

    /** Source does not support refresh. */
    data object Disabled : RefreshResult()
}
