/*
 * Builds ErrorLogViewModel for Dagger from a single CrashLogStore provider. get() resolves the
 * store on every call and passes it to newInstance, which calls the constructor.
 */
package io.github.lorvovik.emuhelper.ui.about;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.storage.CrashLogStore;

import javax.inject.Provider;

public final class ErrorLogViewModel_Factory implements Factory<ErrorLogViewModel> {
  private final Provider<CrashLogStore> crashLogStoreProvider;

  public ErrorLogViewModel_Factory(Provider<CrashLogStore> crashLogStoreProvider) {
    this.crashLogStoreProvider = crashLogStoreProvider;
  }

  @Override
  public ErrorLogViewModel get() {
    // Each get() makes a new view model, and which store instance it receives depends on how that
    // provider is scoped.
    return newInstance(crashLogStoreProvider.get());
  }

  public static ErrorLogViewModel_Factory create(Provider<CrashLogStore> crashLogStoreProvider) {
    return new ErrorLogViewModel_Factory(crashLogStoreProvider);
  }

  public static ErrorLogViewModel newInstance(CrashLogStore crashLogStore) {
    return new ErrorLogViewModel(crashLogStore);
  }
}
