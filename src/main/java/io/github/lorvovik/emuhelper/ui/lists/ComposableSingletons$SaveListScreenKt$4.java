package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** lambda_4 of ComposableSingletons$SaveListScreenKt: the name field's icon. */
final class ComposableSingletons$SaveListScreenKt$4 implements Function2<Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$4 INSTANCE = new ComposableSingletons$SaveListScreenKt$4();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListNameIcon(composer, changed);
    return Unit.INSTANCE;
  }
}
