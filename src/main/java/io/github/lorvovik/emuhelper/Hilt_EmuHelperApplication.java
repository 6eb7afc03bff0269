package io.github.lorvovik.emuhelper;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the application, written in place of Hilt's processor: it owns the singleton component and
 * injects the application once, in onCreate.
 */
public abstract class Hilt_EmuHelperApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerEmuHelperApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_EmuHelperApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((EmuHelperApplication_GeneratedInjector) generatedComponent())
          .injectEmuHelperApplication(UnsafeCasts.<EmuHelperApplication>unsafeCast(this));
    }
    super.onCreate();
  }
}
