/*
 * Presents the instructions view model's KeyModule flag as a Boolean factory. create() returns one
 * shared instance from a lazily loaded holder, and get() boxes provide(). That method forwards to
 * the module method, which returns true.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import dagger.internal.Factory;

public final class EmulatorSetupInstructionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmulatorSetupInstructionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmulatorSetupInstructionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only when INSTANCE is first read, which keeps creation lazy
   * and single.
   */
  private static final class InstanceHolder {
    private static final EmulatorSetupInstructionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmulatorSetupInstructionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
