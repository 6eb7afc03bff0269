/*
 * Constructs BrowseViewModel for Dagger from four providers: the Application, a RemoteSource, a
 * ScanStateHolder and a HistoryStore. create() stores the providers, get() resolves all four on
 * each call, and newInstance passes them straight to the constructor.
 */
package io.github.lorvovik.emuhelper.ui.browse;

import android.app.Application;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.RemoteSource;
import io.github.lorvovik.emuhelper.data.storage.HistoryStore;

import javax.inject.Provider;

public final class BrowseViewModel_Factory implements Factory<BrowseViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<RemoteSource> sourceProvider;

  private final Provider<ScanStateHolder> stateHolderProvider;

  private final Provider<HistoryStore> historyStoreProvider;

  public BrowseViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RemoteSource> sourceProvider, Provider<ScanStateHolder> stateHolderProvider,
      Provider<HistoryStore> historyStoreProvider) {
    this.applicationProvider = applicationProvider;
    this.sourceProvider = sourceProvider;
    this.stateHolderProvider = stateHolderProvider;
    this.historyStoreProvider = historyStoreProvider;
  }

  @Override
  public BrowseViewModel get() {
    // Providers are resolved in parameter order, and each provider's own scoping decides whether
    // the same ScanStateHolder or HistoryStore object reaches several view models.
    return newInstance(applicationProvider.get(), sourceProvider.get(), stateHolderProvider.get(), historyStoreProvider.get());
  }

  public static BrowseViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<RemoteSource> sourceProvider, Provider<ScanStateHolder> stateHolderProvider,
      Provider<HistoryStore> historyStoreProvider) {
    return new BrowseViewModel_Factory(applicationProvider, sourceProvider, stateHolderProvider, historyStoreProvider);
  }

  /**
   * Takes four positional arguments of distinct types, and their order must stay in step with the
   * BrowseViewModel constructor.
   */
  public static BrowseViewModel newInstance(Application application, RemoteSource source,
      ScanStateHolder stateHolder, HistoryStore historyStore) {
    return new BrowseViewModel(application, source, stateHolder, historyStore);
  }
}
