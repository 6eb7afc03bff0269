/*
 * Builds DownloadViewModel instances from four providers: a download manager, the scan state
 * holder, settings and a Context. get() resolves all four at call time and hands them to
 * newInstance, which calls the constructor. create() builds the factory from providers, while
 * newInstance serves callers that already have the values.
 */
package io.github.lorvovik.emuhelper.ui.download;

import android.content.Context;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.DownloadManager;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder;

import javax.inject.Provider;

public final class DownloadViewModel_Factory implements Factory<DownloadViewModel> {
  private final Provider<DownloadManager> managerProvider;

  private final Provider<ScanStateHolder> scanStateProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<Context> appContextProvider;

  public DownloadViewModel_Factory(Provider<DownloadManager> managerProvider,
      Provider<ScanStateHolder> scanStateProvider, Provider<SettingsStore> settingsProvider,
      Provider<Context> appContextProvider) {
    this.managerProvider = managerProvider;
    this.scanStateProvider = scanStateProvider;
    this.settingsProvider = settingsProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DownloadViewModel get() {
    // A fresh lookup on each call means the manager, scan state and settings seen by this view
    // model are shared with others only if their providers are scoped to return the same object.
    return newInstance(managerProvider.get(), scanStateProvider.get(), settingsProvider.get(), appContextProvider.get());
  }

  public static DownloadViewModel_Factory create(Provider<DownloadManager> managerProvider,
      Provider<ScanStateHolder> scanStateProvider, Provider<SettingsStore> settingsProvider,
      Provider<Context> appContextProvider) {
    return new DownloadViewModel_Factory(managerProvider, scanStateProvider, settingsProvider, appContextProvider);
  }

  /**
   * Parameter order here is the order the constructor expects; get() passes its four resolved
   * values in that same order.
   */
  public static DownloadViewModel newInstance(DownloadManager manager, ScanStateHolder scanState,
      SettingsStore settings, Context appContext) {
    return new DownloadViewModel(manager, scanState, settings, appContext);
  }
}
