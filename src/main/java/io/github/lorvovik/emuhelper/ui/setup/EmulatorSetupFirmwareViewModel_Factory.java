/*
 * Builds EmulatorSetupFirmwareViewModel from an Android Context and a SettingsStore. Each
 * dependency comes from a provider stored at construction. Every get() resolves both providers
 * again and passes the results to newInstance, so each call returns a separate view model.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import android.content.Context;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class EmulatorSetupFirmwareViewModel_Factory implements Factory<EmulatorSetupFirmwareViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<SettingsStore> settingsProvider;

  public EmulatorSetupFirmwareViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SettingsStore> settingsProvider) {
    this.appContextProvider = appContextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EmulatorSetupFirmwareViewModel get() {
    // The context is read before the settings, matching the order of the constructor's parameters.
    return newInstance(appContextProvider.get(), settingsProvider.get());
  }

  public static EmulatorSetupFirmwareViewModel_Factory create(
      Provider<Context> appContextProvider, Provider<SettingsStore> settingsProvider) {
    return new EmulatorSetupFirmwareViewModel_Factory(appContextProvider, settingsProvider);
  }

  /**
   * This is a direct construction path for callers that already hold a Context and a
   * SettingsStore, with no providers involved.
   */
  public static EmulatorSetupFirmwareViewModel newInstance(Context appContext,
      SettingsStore settings) {
    return new EmulatorSetupFirmwareViewModel(appContext, settings);
  }
}
