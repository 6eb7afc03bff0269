/*
 * Click handler that asks the view model to flip one console's favorite flag.
 */
package io.github.lorvovik.emuhelper.ui.browse

internal class ToggleFavoriteAction(private val viewModel: ConsoleSelectViewModel, private val console: String) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(console)
    }
}
