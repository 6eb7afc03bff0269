/*
 * Exposes ConsoleSelectViewModel's KeyModule.provide as a Factory<Boolean>. create() returns one
 * shared, stateless instance from a holder class.
 */
package io.github.lorvovik.emuhelper.ui.browse;

import dagger.internal.Factory;

public final class ConsoleSelectViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result from provide into the Boolean that Factory requires.
    return provide();
  }

  public static ConsoleSelectViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConsoleSelectViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ConsoleSelectViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConsoleSelectViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
