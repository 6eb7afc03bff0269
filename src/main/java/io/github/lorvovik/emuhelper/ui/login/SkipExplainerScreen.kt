/*
 * Explains in static text what using the app without an account means. The Continue button only
 * calls onContinue, and there is a back action; nothing is stored on this screen.
 */
package io.github.lorvovik.emuhelper.ui.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold

/** What going on without an account means. */
@Composable
fun SkipExplainerScreen(onContinue: () -> Unit, onBack: () -> Unit) {
    ColumnScaffold("Without an account", onBack) {
        Text("You can use the app without signing in: browsing, lists and most downloads work as usual.")
        Text("Some archive items are restricted and download only for signed-in users. You can sign in later from the home menu.")
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) { Text("Continue") }
    }
}
