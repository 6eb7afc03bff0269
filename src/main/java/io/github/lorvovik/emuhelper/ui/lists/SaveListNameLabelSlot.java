/*
 * Singleton adapter behind SaveListSlots.nameLabel. invoke forwards the Composer and changed value
 * to SaveListNameLabel and returns Unit.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** SaveListSlots.nameLabel: the name field's label. */
final class SaveListNameLabelSlot implements Function2<Composer, Integer, Unit> {
  /**
   * The class holds no state, so one instance serves every call.
   */
  static final SaveListNameLabelSlot INSTANCE = new SaveListNameLabelSlot();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListNameLabel(composer, changed);
    return Unit.INSTANCE;
  }
}
