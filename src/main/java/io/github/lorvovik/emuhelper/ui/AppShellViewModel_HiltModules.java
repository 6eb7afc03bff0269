/*
 * Registers AppShellViewModel with Hilt through two Dagger modules. BindsModule puts the view
 * model into the HiltViewModelMap under its class key, and KeyModule adds that same class key to
 * the map's key set.
 */
package io.github.lorvovik.emuhelper.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppShellViewModel_HiltModules {
  /**
   * The constructor is private and the outer class creates no instance, so it only groups the two
   * modules.
   */
  private AppShellViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public abstract ViewModel binds(AppShellViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(AppShellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
