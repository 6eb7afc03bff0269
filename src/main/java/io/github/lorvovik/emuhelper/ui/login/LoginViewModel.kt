/*
 * Holds the sign-in form as Compose state, so LoginScreen recomposes when it changes. It runs at
 * most one login request at a time in viewModelScope.
 */
package io.github.lorvovik.emuhelper.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.lorvovik.emuhelper.data.source.RemoteSource
import io.github.lorvovik.emuhelper.data.storage.AuthStore
import kotlinx.coroutines.launch
import javax.inject.Inject

/** Signs in to the archive host; the session cookies land in the client's cookie jar. */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val source: RemoteSource,
    private val authStore: AuthStore,
) : ViewModel() {

    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun signIn(onSuccess: () -> Unit) {
        if (busy) return
        val account = email.trim()
        // Only the e-mail is trimmed, so a password made of spaces passes this check.
        if (account.isEmpty() || password.isEmpty()) {
            error = "Enter your e-mail and password"
            return
        }
        // busy is set before the coroutine starts, so a tap that follows right away already finds
        // it set.
        busy = true
        error = null
        viewModelScope.launch {
            try {
                source.login(account, password)
                // The account is recorded only after login returns without throwing, and onSuccess
                // runs after that.
                authStore.setAccount(account)
                onSuccess()
            } catch (e: Exception) {
                // Any exception ends the attempt with its message, or with a generic one when the
                // message is null.
                error = e.message ?: "Sign-in failed"
            } finally {
                busy = false
            }
        }
    }
}
