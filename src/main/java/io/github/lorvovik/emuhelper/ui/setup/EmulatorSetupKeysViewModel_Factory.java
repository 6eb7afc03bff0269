/*
 * Supplies EmulatorSetupKeysViewModel, built from a Context and a SettingsStore obtained through
 * stored providers. get() queries both providers each time it is called and passes the values to
 * newInstance. The result is a new view model per call, with dependency sharing decided by the
 * providers' bindings.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import android.content.Context;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class EmulatorSetupKeysViewModel_Factory implements Factory<EmulatorSetupKeysViewModel> {
  private final Provider<Context> appContextProvider;

  private final Provider<SettingsStore> settingsProvider;

  public EmulatorSetupKeysViewModel_Factory(Provider<Context> appContextProvider,
      Provider<SettingsStore> settingsProvider) {
    this.appContextProvider = appContextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EmulatorSetupKeysViewModel get() {
    // The context comes first and the settings second, the same order as the constructor.
    return newInstance(appContextProvider.get(), settingsProvider.get());
  }

  public static EmulatorSetupKeysViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<SettingsStore> settingsProvider) {
    return new EmulatorSetupKeysViewModel_Factory(appContextProvider, settingsProvider);
  }

  /**
   * Builds the view model straight from values the caller already holds, with no providers
   * involved.
   */
  public static EmulatorSetupKeysViewModel newInstance(Context appContext, SettingsStore settings) {
    return new EmulatorSetupKeysViewModel(appContext, settings);
  }
}
