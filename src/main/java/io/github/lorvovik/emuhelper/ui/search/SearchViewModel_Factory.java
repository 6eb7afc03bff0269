/*
 * Creates SearchViewModel from an OkHttpClient, a RemoteSource and a SettingsStore, each reached
 * through its own provider. The three providers are stored at construction, and get() resolves all
 * three on every call before passing them to newInstance. So each get() gives a new view model,
 * while whether the dependencies are shared depends on their own bindings.
 */
package io.github.lorvovik.emuhelper.ui.search;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.RemoteSource;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<RemoteSource> sourceProvider;

  private final Provider<SettingsStore> settingsProvider;

  public SearchViewModel_Factory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<RemoteSource> sourceProvider, Provider<SettingsStore> settingsProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.sourceProvider = sourceProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SearchViewModel get() {
    // The providers are read in the same order as the constructor's parameters, and nothing is
    // cached between calls.
    return newInstance(okHttpClientProvider.get(), sourceProvider.get(), settingsProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<RemoteSource> sourceProvider, Provider<SettingsStore> settingsProvider) {
    return new SearchViewModel_Factory(okHttpClientProvider, sourceProvider, settingsProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the view model without any
   * providers.
   */
  public static SearchViewModel newInstance(OkHttpClient okHttpClient, RemoteSource source,
      SettingsStore settings) {
    return new SearchViewModel(okHttpClient, source, settings);
  }
}
