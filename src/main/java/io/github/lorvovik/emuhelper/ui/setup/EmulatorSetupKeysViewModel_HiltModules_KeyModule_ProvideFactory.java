/*
 * Wraps the keys view model's KeyModule flag in a Boolean factory. create() always returns the
 * same instance from InstanceHolder, and get() returns the boxed value of provide(), which is
 * true.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import dagger.internal.Factory;

public final class EmulatorSetupKeysViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmulatorSetupKeysViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmulatorSetupKeysViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This is a lazy singleton that the JVM creates on first use of INSTANCE.
   */
  private static final class InstanceHolder {
    private static final EmulatorSetupKeysViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmulatorSetupKeysViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
