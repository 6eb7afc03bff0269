package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** lambda_5 of ComposableSingletons$SaveListScreenKt: the Save button's label (inside a Row). */
final class ComposableSingletons$SaveListScreenKt$5 implements Function3<RowScope, Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$5 INSTANCE = new ComposableSingletons$SaveListScreenKt$5();

  @Override
  public Unit invoke(RowScope scope, Composer composer, Integer changed) {
    SaveListContentKt.SaveListSaveLabel(scope, composer, changed);
    return Unit.INSTANCE;
  }
}
