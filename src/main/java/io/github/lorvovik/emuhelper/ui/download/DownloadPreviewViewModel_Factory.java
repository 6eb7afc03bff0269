/*
 * Builds DownloadPreviewViewModel instances for the Dagger graph. It keeps one Provider per
 * constructor dependency and resolves them only when get() runs. get() pulls a value from each of
 * the six providers and passes them to newInstance, the one place in this class that calls the
 * view model's constructor. create() wraps a set of providers into a factory, and newInstance lets
 * callers that already hold the dependencies skip the providers entirely.
 */
package io.github.lorvovik.emuhelper.ui.download;

import android.content.Context;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.RemoteSource;
import io.github.lorvovik.emuhelper.data.storage.AuthStore;
import io.github.lorvovik.emuhelper.data.storage.SettingsStore;
import io.github.lorvovik.emuhelper.di.PersistentCookieJar;
import io.github.lorvovik.emuhelper.ui.browse.ScanStateHolder;

import javax.inject.Provider;

public final class DownloadPreviewViewModel_Factory implements Factory<DownloadPreviewViewModel> {
  /**
   * Each provider is stored once at construction and then read on every get(), so the factory
   * itself holds no resolved dependency between calls.
   */
  private final Provider<ScanStateHolder> scanStateProvider;

  private final Provider<RemoteSource> sourceProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<AuthStore> authStoreProvider;

  private final Provider<PersistentCookieJar> cookieJarProvider;

  private final Provider<Context> contextProvider;

  public DownloadPreviewViewModel_Factory(Provider<ScanStateHolder> scanStateProvider,
      Provider<RemoteSource> sourceProvider, Provider<SettingsStore> settingsProvider,
      Provider<AuthStore> authStoreProvider, Provider<PersistentCookieJar> cookieJarProvider,
      Provider<Context> contextProvider) {
    this.scanStateProvider = scanStateProvider;
    this.sourceProvider = sourceProvider;
    this.settingsProvider = settingsProvider;
    this.authStoreProvider = authStoreProvider;
    this.cookieJarProvider = cookieJarProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadPreviewViewModel get() {
    // Every call asks all six providers again, so whether two view models share a store, cookie
    // jar or context depends on how each Provider is scoped, not on this factory.
    return newInstance(scanStateProvider.get(), sourceProvider.get(), settingsProvider.get(), authStoreProvider.get(), cookieJarProvider.get(), contextProvider.get());
  }

  /**
   * Static constructor helper; it adds nothing beyond new, so the providers passed here are
   * exactly the ones get() will query later.
   */
  public static DownloadPreviewViewModel_Factory create(
      Provider<ScanStateHolder> scanStateProvider, Provider<RemoteSource> sourceProvider,
      Provider<SettingsStore> settingsProvider, Provider<AuthStore> authStoreProvider,
      Provider<PersistentCookieJar> cookieJarProvider, Provider<Context> contextProvider) {
    return new DownloadPreviewViewModel_Factory(scanStateProvider, sourceProvider, settingsProvider, authStoreProvider, cookieJarProvider, contextProvider);
  }

  /**
   * Takes already-resolved values rather than providers, so it builds a view model without
   * touching the graph; argument positions line up one to one with the constructor's parameters.
   */
  public static DownloadPreviewViewModel newInstance(ScanStateHolder scanState, RemoteSource source,
      SettingsStore settings, AuthStore authStore, PersistentCookieJar cookieJar, Context context) {
    return new DownloadPreviewViewModel(scanState, source, settings, authStore, cookieJar, context);
  }
}
