/*
 * Supplies SettingsViewModel to the graph from a SettingsStore and a SpeedTester provider. get()
 * pulls both values fresh on each call and hands them to newInstance, which runs the constructor.
 * create() and the public constructor build the same factory.
 */
package io.github.lorvovik.emuhelper.ui.settings;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.SpeedTester;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<SpeedTester> speedTesterProvider;

  public SettingsViewModel_Factory(Provider<SettingsStore> settingsProvider,
      Provider<SpeedTester> speedTesterProvider) {
    this.settingsProvider = settingsProvider;
    this.speedTesterProvider = speedTesterProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The SettingsStore is fetched before the SpeedTester, matching the order of newInstance's
    // parameters.
    return newInstance(settingsProvider.get(), speedTesterProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<SpeedTester> speedTesterProvider) {
    return new SettingsViewModel_Factory(settingsProvider, speedTesterProvider);
  }

  /**
   * Callers that already hold both dependencies can use this method to skip the providers.
   */
  public static SettingsViewModel newInstance(SettingsStore settings, SpeedTester speedTester) {
    return new SettingsViewModel(settings, speedTester);
  }
}
