/*
 * Singleton adapter behind SaveListSlots.backIcon. invoke forwards the Composer and changed value
 * to SaveListBackIcon and returns Unit.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** SaveListSlots.backIcon: the back arrow. */
final class SaveListBackIconSlot implements Function2<Composer, Integer, Unit> {
  /**
   * One shared instance is enough, because the class holds no state.
   */
  static final SaveListBackIconSlot INSTANCE = new SaveListBackIconSlot();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListBackIcon(composer, changed);
    return Unit.INSTANCE;
  }
}
