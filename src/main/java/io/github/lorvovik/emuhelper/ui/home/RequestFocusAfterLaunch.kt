/*
 * Requests focus through a FocusRequester; as a suspend function, it must be called from a
 * coroutine.
 */
package io.github.lorvovik.emuhelper.ui.home

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusAfterLaunch(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
