package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** lambda_6 of ComposableSingletons$SaveListScreenKt: the Cancel button's label (inside a Row). */
final class ComposableSingletons$SaveListScreenKt$6 implements Function3<RowScope, Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$6 INSTANCE = new ComposableSingletons$SaveListScreenKt$6();

  @Override
  public Unit invoke(RowScope scope, Composer composer, Integer changed) {
    SaveListContentKt.SaveListCancelLabel(scope, composer, changed);
    return Unit.INSTANCE;
  }
}
