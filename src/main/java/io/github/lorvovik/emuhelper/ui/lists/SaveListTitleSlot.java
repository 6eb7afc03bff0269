/*
 * Singleton adapter behind SaveListSlots.title. invoke forwards the Composer and changed value to
 * SaveListTitle and returns Unit.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** SaveListSlots.title: the screen title. */
final class SaveListTitleSlot implements Function2<Composer, Integer, Unit> {
  /**
   * The class is stateless, so every call shares this one instance.
   */
  static final SaveListTitleSlot INSTANCE = new SaveListTitleSlot();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListTitle(composer, changed);
    return Unit.INSTANCE;
  }
}
