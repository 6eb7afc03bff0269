/*
 * Adapts AppModule's cookie jar binding to Dagger's Factory interface: each get() takes a Context
 * from the injected provider and passes it to the module method. Nothing is cached here, so every
 * get() calls the module method again.
 */
package io.github.lorvovik.emuhelper.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCookieJarFactory implements Factory<PersistentCookieJar> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideCookieJarFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistentCookieJar get() {
    return provideCookieJar(contextProvider.get());
  }

  public static AppModule_ProvideCookieJarFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideCookieJarFactory(contextProvider);
  }

  public static PersistentCookieJar provideCookieJar(Context context) {
    // AppModule.INSTANCE is a single module object, and checkNotNullFromProvides makes a null
    // return fail here instead of reaching the consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCookieJar(context));
  }
}
