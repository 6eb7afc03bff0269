/*
 * Builds HomeViewModel instances for dependency injection by taking one value from each of eight
 * providers and passing them to the HomeViewModel constructor. The constructor and create only
 * store the providers, and nothing is resolved until get runs, so every get call asks each
 * provider again. newInstance takes values that are already resolved and calls the constructor
 * directly.
 */
package io.github.lorvovik.emuhelper.ui.home;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.AppUpdater;
import io.github.lorvovik.emuhelper.data.source.RemoteSource;
import io.github.lorvovik.emuhelper.data.source.UpdateChecker;
import io.github.lorvovik.emuhelper.data.storage.AuthStore;
import io.github.lorvovik.emuhelper.data.storage.GameListStore;
import io.github.lorvovik.emuhelper.data.storage.QueueStore;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;
import io.github.lorvovik.emuhelper.di.PersistentCookieJar;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Each provider field matches one HomeViewModel constructor parameter, and its position in get
   * and newInstance must stay aligned with that constructor's parameter order.
   */
  private final Provider<GameListStore> listStoreProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthStore> authStoreProvider;

  private final Provider<RemoteSource> sourceProvider;

  private final Provider<PersistentCookieJar> cookieJarProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<AppUpdater> appUpdaterProvider;

  private final Provider<QueueStore> queueStoreProvider;

  /**
   * Only stores the providers and calls none of them, so a failing dependency shows up at get
   * rather than here.
   */
  public HomeViewModel_Factory(Provider<GameListStore> listStoreProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthStore> authStoreProvider,
      Provider<RemoteSource> sourceProvider, Provider<PersistentCookieJar> cookieJarProvider,
      Provider<UpdateChecker> updateCheckerProvider, Provider<AppUpdater> appUpdaterProvider,
      Provider<QueueStore> queueStoreProvider) {
    this.listStoreProvider = listStoreProvider;
    this.settingsProvider = settingsProvider;
    this.authStoreProvider = authStoreProvider;
    this.sourceProvider = sourceProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.appUpdaterProvider = appUpdaterProvider;
    this.queueStoreProvider = queueStoreProvider;
  }

  @Override
  public HomeViewModel get() {
    // Resolves the providers left to right in constructor order, so a provider that throws stops
    // the later ones from being asked.
    return newInstance(listStoreProvider.get(), settingsProvider.get(), authStoreProvider.get(), sourceProvider.get(), cookieJarProvider.get(), updateCheckerProvider.get(), appUpdaterProvider.get(), queueStoreProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the same parameter order.
   */
  public static HomeViewModel_Factory create(Provider<GameListStore> listStoreProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthStore> authStoreProvider,
      Provider<RemoteSource> sourceProvider, Provider<PersistentCookieJar> cookieJarProvider,
      Provider<UpdateChecker> updateCheckerProvider, Provider<AppUpdater> appUpdaterProvider,
      Provider<QueueStore> queueStoreProvider) {
    return new HomeViewModel_Factory(listStoreProvider, settingsProvider, authStoreProvider, sourceProvider, cookieJarProvider, updateCheckerProvider, appUpdaterProvider, queueStoreProvider);
  }

  /**
   * get also goes through this once its values are resolved.
   */
  public static HomeViewModel newInstance(GameListStore listStore, SettingsStore settings,
      AuthStore authStore, RemoteSource source, PersistentCookieJar cookieJar,
      UpdateChecker updateChecker, AppUpdater appUpdater, QueueStore queueStore) {
    return new HomeViewModel(listStore, settings, authStore, source, cookieJar, updateChecker, appUpdater, queueStore);
  }
}
