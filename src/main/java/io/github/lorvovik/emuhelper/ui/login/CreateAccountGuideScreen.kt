/*
 * Shows fixed, numbered steps for creating an archive account, with a back action and no input or
 * network calls.
 */
package io.github.lorvovik.emuhelper.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import io.github.lorvovik.emuhelper.ui.common.ColumnScaffold

/** How to make an account on the archive host; the steps only. */
@Composable
fun CreateAccountGuideScreen(onBack: () -> Unit) {
    // Each step is a separate Text in the scaffold's column, shown in the order written.
    ColumnScaffold("Create an account", onBack) {
        Text("1. In a browser, open archive.org and choose \"Sign up\".")
        Text("2. Enter your e-mail address, a password and a screen name.")
        Text("3. Confirm your e-mail address with the link the archive sends you.")
        Text("4. Come back here and sign in with that e-mail and password.")
    }
}
