/*
 * Singleton adapter behind SaveListSlots.nameIcon. invoke forwards the Composer and changed value
 * to SaveListNameIcon and returns Unit.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** SaveListSlots.nameIcon: the name field's icon. */
final class SaveListNameIconSlot implements Function2<Composer, Integer, Unit> {
  static final SaveListNameIconSlot INSTANCE = new SaveListNameIconSlot();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListNameIcon(composer, changed);
    // Unit.INSTANCE is the value a Kotlin Unit-returning function type must give back.
    return Unit.INSTANCE;
  }
}
