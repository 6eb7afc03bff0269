/*
 * Singleton adapter behind SaveListSlots.cancelLabel. invoke forwards the button's RowScope,
 * Composer and changed value to SaveListCancelLabel.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** SaveListSlots.cancelLabel: the Cancel button's label (inside a Row). */
final class SaveListCancelLabelSlot implements Function3<RowScope, Composer, Integer, Unit> {
  static final SaveListCancelLabelSlot INSTANCE = new SaveListCancelLabelSlot();

  @Override
  public Unit invoke(RowScope scope, Composer composer, Integer changed) {
    // The scope becomes the extension receiver of SaveListCancelLabel, which is declared on
    // RowScope.
    SaveListContentKt.SaveListCancelLabel(scope, composer, changed);
    return Unit.INSTANCE;
  }
}
