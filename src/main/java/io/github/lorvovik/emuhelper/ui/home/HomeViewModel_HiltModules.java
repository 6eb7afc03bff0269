/*
 * Registers HomeViewModel with Hilt's view-model lookup through two modules that share the same
 * lazy class key.
 */
package io.github.lorvovik.emuhelper.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds HomeViewModel to the HiltViewModelMap, exposed only as a plain ViewModel.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(
        HomeViewModel.class)
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts the same class key into the key set, where the value true only marks that the key is
     * present.
     */
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(
        HomeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
