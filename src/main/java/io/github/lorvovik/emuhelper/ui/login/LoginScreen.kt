/*
 * Sign-in form whose fields read and write LoginViewModel's email and password state directly, so
 * the typed text lives in the view model. The button hands onLoggedIn to signIn, which calls it
 * only after a successful login. While a request runs, the button is disabled and shows a spinner.
 * Skip and Create an account only navigate.
 */
package io.github.lorvovik.emuhelper.ui.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold

@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    onSkip: () -> Unit,
    onCreateAccount: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    ColumnScaffold("Sign in", null) {
        Text("Sign in with your archive account. Some items can only be downloaded when you are signed in.")
        OutlinedTextField(
            value = viewModel.email,
            onValueChange = { viewModel.email = it },
            label = { Text("E-mail") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        // The password is masked on screen but held as plain text in the view model's state.
        OutlinedTextField(
            value = viewModel.password,
            onValueChange = { viewModel.password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // The message shows only while the view model holds one, and the next valid attempt clears
        // it.
        viewModel.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // enabled turns false as soon as busy is set, and signIn also returns early while busy, so
        // a second tap starts no second request.
        Button(
            onClick = { viewModel.signIn(onLoggedIn) },
            enabled = !viewModel.busy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (viewModel.busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text("Sign in")
        }
        TextButton(onClick = onSkip, modifier = Modifier.fillMaxWidth()) { Text("Skip for now") }
        TextButton(onClick = onCreateAccount, modifier = Modifier.fillMaxWidth()) { Text("Create an account") }
    }
}
