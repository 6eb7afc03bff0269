/*
 * Singleton adapter behind SaveListSlots.saveLabel. invoke forwards the button's RowScope,
 * Composer and changed value to SaveListSaveLabel.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** SaveListSlots.saveLabel: the Save button's label (inside a Row). */
final class SaveListSaveLabelSlot implements Function3<RowScope, Composer, Integer, Unit> {
  static final SaveListSaveLabelSlot INSTANCE = new SaveListSaveLabelSlot();

  @Override
  public Unit invoke(RowScope scope, Composer composer, Integer changed) {
    // The RowScope becomes the extension receiver, which puts the label's icon, spacer and text in
    // the button's row.
    SaveListContentKt.SaveListSaveLabel(scope, composer, changed);
    return Unit.INSTANCE;
  }
}
