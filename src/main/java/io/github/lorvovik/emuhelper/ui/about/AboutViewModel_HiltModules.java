/*
 * Declares the two Dagger modules that make AboutViewModel reachable through Hilt. BindsModule
 * binds it as a ViewModel into the HiltViewModelMap under its class key, and KeyModule adds that
 * same key to the map's key set.
 */
package io.github.lorvovik.emuhelper.ui.about;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AboutViewModel_HiltModules {
  private AboutViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public abstract ViewModel binds(AboutViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(AboutViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
