/*
 * Builds the six composable lambdas that SaveListScreen calls for its title, back arrow, name
 * label and icon, and Save and Cancel labels. They are built once, when the object is first used.
 * Each one wraps the matching SaveList...Slot singleton under a fixed key, and every caller passes
 * currentComposer and a changed value of 0. Because the lambdas are shared fields, each
 * composition of the screen reuses the same objects.
 */
package io.github.lorvovik.emuhelper.ui.lists

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the composable lambdas of the save list screen as shared instances.
@Suppress("UNCHECKED_CAST")
internal object SaveListSlots {
    /**
     * Each key must stay unique and stable, as it is the lambda's identity. The false flag leaves
     * the lambda untracked, and sharing one INSTANCE means it captures no per-call values.
     */
    internal val title: (Composer, Int) -> Unit = composableLambdaInstance(-1152595447, false,
            SaveListTitleSlot.INSTANCE) as (Composer, Int) -> Unit

    /**
     * The screen places this inside an IconButton, so the click reaches onBack there and the icon
     * only draws.
     */
    internal val backIcon: (Composer, Int) -> Unit = composableLambdaInstance(-803650968, false,
            SaveListBackIconSlot.INSTANCE) as (Composer, Int) -> Unit

    internal val nameLabel: (Composer, Int) -> Unit = composableLambdaInstance(416373418, false,
            SaveListNameLabelSlot.INSTANCE) as (Composer, Int) -> Unit

    internal val nameIcon: (Composer, Int) -> Unit = composableLambdaInstance(280346121, false,
            SaveListNameIconSlot.INSTANCE) as (Composer, Int) -> Unit

    /**
     * These two take a RowScope receiver, so they only fit slots whose content runs inside a Row.
     * They are not cast: a cast to a three-argument function type fails at run time, because
     * Kotlin's arity check sees the lambda instance as a two-argument function first.
     */
    internal val saveLabel: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(-1039698688, false,
            SaveListSaveLabelSlot.INSTANCE)

    internal val cancelLabel: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(-1939052030, false,
            SaveListCancelLabelSlot.INSTANCE)
}
