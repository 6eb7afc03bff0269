package io.github.lorvovik.emuhelper

import io.github.lorvovik.emuhelper.data.storage.CrashLogStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class EmuHelperApplication : Hilt_EmuHelperApplication() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface AppEntryPoint {
        fun crashLogStore(): CrashLogStore
    }

    override fun onCreate() {
        super.onCreate()
        // Crashes are written to the error log before the previous handler (the platform's) ends the process.
        val crashLog = EntryPointAccessors.fromApplication(this, AppEntryPoint::class.java).crashLogStore()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching { crashLog.record("crash", throwable.stackTraceToString()) }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
