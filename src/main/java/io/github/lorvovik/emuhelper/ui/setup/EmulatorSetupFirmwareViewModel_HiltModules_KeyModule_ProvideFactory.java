/*
 * Exposes the firmware view model's KeyModule flag through the Factory interface. create() always
 * hands back the single instance held by InstanceHolder, and get() returns the boxed result of
 * provide(), which delegates to the module and yields true.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import dagger.internal.Factory;

public final class EmulatorSetupFirmwareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmulatorSetupFirmwareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmulatorSetupFirmwareViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on first access to INSTANCE, so the factory object is built lazily
   * and only once.
   */
  private static final class InstanceHolder {
    private static final EmulatorSetupFirmwareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmulatorSetupFirmwareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
