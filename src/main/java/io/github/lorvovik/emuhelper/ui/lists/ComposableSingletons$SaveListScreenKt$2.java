package io.github.lorvovik.emuhelper.ui.lists;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** lambda_2 of ComposableSingletons$SaveListScreenKt: the back arrow. */
final class ComposableSingletons$SaveListScreenKt$2 implements Function2<Composer, Integer, Unit> {
  static final ComposableSingletons$SaveListScreenKt$2 INSTANCE = new ComposableSingletons$SaveListScreenKt$2();

  @Override
  public Unit invoke(Composer composer, Integer changed) {
    SaveListContentKt.SaveListBackIcon(composer, changed);
    return Unit.INSTANCE;
  }
}
