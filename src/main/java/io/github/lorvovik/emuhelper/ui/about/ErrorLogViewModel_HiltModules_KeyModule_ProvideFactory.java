/*
 * Exposes ErrorLogViewModel's KeyModule.provide as a Factory<Boolean>, with one stateless instance
 * shared through a holder class.
 */
package io.github.lorvovik.emuhelper.ui.about;

import dagger.internal.Factory;

public final class ErrorLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ErrorLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same holder instance, so no new factory is allocated.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ErrorLogViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ErrorLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ErrorLogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
