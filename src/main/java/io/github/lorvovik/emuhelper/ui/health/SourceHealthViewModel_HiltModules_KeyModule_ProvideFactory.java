/*
 * Exposes SourceHealthViewModel's key-set value as a Dagger Factory of Boolean that delegates to
 * KeyModule.provide(), which returns true. create() hands back one shared instance.
 */
package io.github.lorvovik.emuhelper.ui.health;

import dagger.internal.Factory;

public final class SourceHealthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SourceHealthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SourceHealthViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays building INSTANCE until create() first reads it and guarantees a
   * single instance through class initialization.
   */
  private static final class InstanceHolder {
    private static final SourceHealthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SourceHealthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
