/*
 * Builds CoachViewModel objects for the dependency graph. get() asks the held provider for a
 * SettingsStore on every call and passes it to newInstance, which calls the constructor, so each
 * get() returns a new view model.
 */
package io.github.lorvovik.emuhelper.ui.onboarding;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class CoachViewModel_Factory implements Factory<CoachViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  public CoachViewModel_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public CoachViewModel get() {
    // The provider is read here rather than in the constructor, so no SettingsStore is fetched
    // until a view model is requested.
    return newInstance(settingsProvider.get());
  }

  public static CoachViewModel_Factory create(Provider<SettingsStore> settingsProvider) {
    return new CoachViewModel_Factory(settingsProvider);
  }

  public static CoachViewModel newInstance(SettingsStore settings) {
    return new CoachViewModel(settings);
  }
}
