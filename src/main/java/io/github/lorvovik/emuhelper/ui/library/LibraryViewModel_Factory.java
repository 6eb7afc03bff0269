/*
 * Creates LibraryViewModel instances from three providers, for a Context, a SettingsStore and a
 * HistoryStore, and resolves them only when get is called, in constructor order.
 */
package io.github.lorvovik.emuhelper.ui.library;

import android.content.Context;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.HistoryStore;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<HistoryStore> historyStoreProvider;

  /**
   * Stores the providers without calling them, so each get call asks all three again for its
   * dependencies.
   */
  public LibraryViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<HistoryStore> historyStoreProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.historyStoreProvider = historyStoreProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Delegates to newInstance, so both ways of building the view model use the same argument
    // order.
    return newInstance(contextProvider.get(), settingsProvider.get(), historyStoreProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<HistoryStore> historyStoreProvider) {
    return new LibraryViewModel_Factory(contextProvider, settingsProvider, historyStoreProvider);
  }

  /**
   * Takes values that are already resolved, so callers can skip the providers.
   */
  public static LibraryViewModel newInstance(Context context, SettingsStore settings,
      HistoryStore historyStore) {
    return new LibraryViewModel(context, settings, historyStore);
  }
}
