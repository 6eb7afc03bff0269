/*
 * Builds ConsoleSelectViewModel for Dagger from a SettingsStore provider and a CatalogRepository
 * provider. get() resolves both on each call and forwards them to newInstance, which invokes the
 * constructor directly.
 */
package io.github.lorvovik.emuhelper.ui.browse;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.CatalogRepository;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class ConsoleSelectViewModel_Factory implements Factory<ConsoleSelectViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<CatalogRepository> catalogRepositoryProvider;

  public ConsoleSelectViewModel_Factory(Provider<SettingsStore> settingsProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
  }

  @Override
  public ConsoleSelectViewModel get() {
    // Each call produces a new view model, and the settings and catalog objects it receives are
    // only shared if their providers are scoped.
    return newInstance(settingsProvider.get(), catalogRepositoryProvider.get());
  }

  public static ConsoleSelectViewModel_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<CatalogRepository> catalogRepositoryProvider) {
    return new ConsoleSelectViewModel_Factory(settingsProvider, catalogRepositoryProvider);
  }

  /**
   * Static, so the view model can be built without providers; keep the argument order in step with
   * the ConsoleSelectViewModel constructor.
   */
  public static ConsoleSelectViewModel newInstance(SettingsStore settings,
      CatalogRepository catalogRepository) {
    return new ConsoleSelectViewModel(settings, catalogRepository);
  }
}
