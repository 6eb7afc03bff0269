/*
 * Builds HistoryViewModel from providers for the history store, settings and the scan state
 * holder. get() resolves all three when called and forwards them to newInstance, which calls the
 * constructor. create() wraps the providers, and newInstance accepts ready values directly.
 */
package io.github.lorvovik.emuhelper.ui.history;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.HistoryStore;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<HistoryStore> historyStoreProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<ScanStateHolder> scanStateHolderProvider;

  public HistoryViewModel_Factory(Provider<HistoryStore> historyStoreProvider,
      Provider<SettingsStore> settingsProvider,
      Provider<ScanStateHolder> scanStateHolderProvider) {
    this.historyStoreProvider = historyStoreProvider;
    this.settingsProvider = settingsProvider;
    this.scanStateHolderProvider = scanStateHolderProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Each get() queries all three providers again, so the history view model shares a
    // ScanStateHolder with other view models only if that provider returns the same object each
    // time.
    return newInstance(historyStoreProvider.get(), settingsProvider.get(), scanStateHolderProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<HistoryStore> historyStoreProvider,
      Provider<SettingsStore> settingsProvider,
      Provider<ScanStateHolder> scanStateHolderProvider) {
    return new HistoryViewModel_Factory(historyStoreProvider, settingsProvider, scanStateHolderProvider);
  }

  /**
   * Argument order matches the constructor exactly: history store first, then settings, then scan
   * state holder; get() passes them in this order.
   */
  public static HistoryViewModel newInstance(HistoryStore historyStore, SettingsStore settings,
      ScanStateHolder scanStateHolder) {
    return new HistoryViewModel(historyStore, settings, scanStateHolder);
  }
}
