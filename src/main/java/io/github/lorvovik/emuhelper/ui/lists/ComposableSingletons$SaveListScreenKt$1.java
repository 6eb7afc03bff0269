package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** lambda_1 of ComposableSingletons$SaveListScreenKt: the screen title. */
final class ComposableSingletons$SaveListScreenKt$1 implements Function2<Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$1 INSTANCE = new ComposableSingletons$SaveListScreenKt$1();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListTitle(composer, changed);
    return Unit.INSTANCE;
  }
}
