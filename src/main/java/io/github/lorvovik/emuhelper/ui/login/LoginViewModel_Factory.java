/*
 * Creates LoginViewModel instances from a RemoteSource provider and an AuthStore provider. It
 * resolves both only when get is called, in that order, and then passes them to newInstance.
 */
package io.github.lorvovik.emuhelper.ui.login;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.RemoteSource;
import io.github.lorvovik.emuhelper.data.storage.AuthStore;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<RemoteSource> remoteSourceProvider;

  private final Provider<AuthStore> authStoreProvider;

  /**
   * Keeps the providers unresolved, so each get call asks both of them again.
   */
  public LoginViewModel_Factory(Provider<RemoteSource> remoteSourceProvider,
      Provider<AuthStore> authStoreProvider) {
    this.remoteSourceProvider = remoteSourceProvider;
    this.authStoreProvider = authStoreProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(remoteSourceProvider.get(), authStoreProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<RemoteSource> remoteSourceProvider,
      Provider<AuthStore> authStoreProvider) {
    return new LoginViewModel_Factory(remoteSourceProvider, authStoreProvider);
  }

  /**
   * Builds the view model directly from values that are already resolved, and get also goes
   * through it.
   */
  public static LoginViewModel newInstance(RemoteSource remoteSource, AuthStore authStore) {
    return new LoginViewModel(remoteSource, authStore);
  }
}
