/*
 * Creates ListViewModel instances from providers of a GameListStore, a ScanStateHolder and an
 * OkHttpClient. create and the constructor only keep the providers. get resolves all three in
 * constructor order and hands them to newInstance, which calls the ListViewModel constructor.
 */
package io.github.lorvovik.emuhelper.ui.lists;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.GameListStore;
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ListViewModel_Factory implements Factory<ListViewModel> {
  private final Provider<GameListStore> storeProvider;

  private final Provider<ScanStateHolder> scanStateProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * No provider is called here, so dependency errors appear only when get runs.
   */
  public ListViewModel_Factory(Provider<GameListStore> storeProvider,
      Provider<ScanStateHolder> scanStateProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.storeProvider = storeProvider;
    this.scanStateProvider = scanStateProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ListViewModel get() {
    return newInstance(storeProvider.get(), scanStateProvider.get(), okHttpClientProvider.get());
  }

  public static ListViewModel_Factory create(Provider<GameListStore> storeProvider,
      Provider<ScanStateHolder> scanStateProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new ListViewModel_Factory(storeProvider, scanStateProvider, okHttpClientProvider);
  }

  /**
   * Callers that already hold resolved instances can use this directly instead of get.
   */
  public static ListViewModel newInstance(GameListStore store, ScanStateHolder scanState,
      OkHttpClient okHttpClient) {
    return new ListViewModel(store, scanState, okHttpClient);
  }
}
