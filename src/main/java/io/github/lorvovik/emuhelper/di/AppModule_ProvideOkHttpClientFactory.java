/*
 * Implements Dagger's Factory for the app's OkHttpClient. get takes the cookie jar from its
 * provider on each call and hands it to AppModule's provider method. The static helper rejects a
 * null result.
 */
package io.github.lorvovik.emuhelper.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/** Written by hand in the kept cookie-jar factory's form (no Hilt processor runs): provides AppModule's OkHttpClient. */
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<PersistentCookieJar> cookieJarProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<PersistentCookieJar> cookieJarProvider) {
    this.cookieJarProvider = cookieJarProvider;
  }

  @Override
  public OkHttpClient get() {
    // Builds a new client on every call; this class keeps no instance.
    return provideOkHttpClient(cookieJarProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(Provider<PersistentCookieJar> cookieJarProvider) {
    return new AppModule_ProvideOkHttpClientFactory(cookieJarProvider);
  }

  public static OkHttpClient provideOkHttpClient(PersistentCookieJar cookieJar) {
    // checkNotNullFromProvides throws NullPointerException when the provider method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(cookieJar));
  }
}
