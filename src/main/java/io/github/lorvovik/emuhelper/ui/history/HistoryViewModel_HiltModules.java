/*
 * Registers HistoryViewModel for Hilt through a binding module and a key module that share one
 * class key.
 */
package io.github.lorvovik.emuhelper.ui.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds HistoryViewModel as a ViewModel in the class-keyed map that Hilt's view-model factory
     * reads from.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds HistoryViewModel's class to the KeySet map, whose value is always true, so Hilt knows
     * the class is registered.
     */
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
