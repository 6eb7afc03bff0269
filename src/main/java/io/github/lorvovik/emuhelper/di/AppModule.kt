/*
 * Hilt module that builds the app-wide networking singletons: one persistent cookie jar, and one
 * OkHttpClient that sends and stores cookies through that jar and follows redirects.
 */
package io.github.lorvovik.emuhelper.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * A singleton, so the jar the client writes to is the same instance that every injected
     * consumer sees.
     */
    @Provides
    @Singleton
    fun provideCookieJar(@ApplicationContext context: Context): PersistentCookieJar = PersistentCookieJar(context)

    /** One client for the whole app, so the sign-in cookies reach every request. */
    @Provides
    @Singleton
    fun provideOkHttpClient(cookieJar: PersistentCookieJar): OkHttpClient =
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .followRedirects(true)
            .build()
}
