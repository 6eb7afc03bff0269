/*
 * Registers ErrorLogViewModel with Hilt. BindsModule places it into the HiltViewModelMap under its
 * class key, and KeyModule adds the same class key to the map's key set.
 */
package io.github.lorvovik.emuhelper.ui.about;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ErrorLogViewModel_HiltModules {
  private ErrorLogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(ErrorLogViewModel.class)
    public abstract ViewModel binds(ErrorLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(ErrorLogViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
