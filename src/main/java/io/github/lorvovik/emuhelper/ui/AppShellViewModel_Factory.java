/*
 * Builds AppShellViewModel instances for Dagger. create() wraps two providers, and each get()
 * resolves a SettingsStore and a ScanStateHolder from them and hands both to newInstance, which
 * calls the constructor directly.
 */
package io.github.lorvovik.emuhelper.ui;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.SettingsStore;
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder;

import javax.inject.Provider;

public final class AppShellViewModel_Factory implements Factory<AppShellViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<ScanStateHolder> scanStateHolderProvider;

  public AppShellViewModel_Factory(Provider<SettingsStore> settingsProvider,
      Provider<ScanStateHolder> scanStateHolderProvider) {
    this.settingsProvider = settingsProvider;
    this.scanStateHolderProvider = scanStateHolderProvider;
  }

  @Override
  public AppShellViewModel get() {
    // Both providers are resolved on every call, in parameter order, so whether two view models
    // share one ScanStateHolder depends on how that provider is scoped, not on this class.
    return newInstance(settingsProvider.get(), scanStateHolderProvider.get());
  }

  public static AppShellViewModel_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<ScanStateHolder> scanStateHolderProvider) {
    return new AppShellViewModel_Factory(settingsProvider, scanStateHolderProvider);
  }

  public static AppShellViewModel newInstance(SettingsStore settings,
      ScanStateHolder scanStateHolder) {
    return new AppShellViewModel(settings, scanStateHolder);
  }
}
