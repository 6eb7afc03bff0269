package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** lambda_3 of ComposableSingletons$SaveListScreenKt: the name field's label. */
final class ComposableSingletons$SaveListScreenKt$3 implements Function2<Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$3 INSTANCE = new ComposableSingletons$SaveListScreenKt$3();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListNameLabel(composer, changed);
    return Unit.INSTANCE;
  }
}
