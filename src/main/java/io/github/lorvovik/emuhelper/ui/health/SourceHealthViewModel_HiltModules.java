/*
 * Registers SourceHealthViewModel with Hilt's view-model lookup through a module that binds the
 * instance and a module that records its class key.
 */
package io.github.lorvovik.emuhelper.ui.health;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SourceHealthViewModel_HiltModules {
  private SourceHealthViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds SourceHealthViewModel as a ViewModel under a LazyClassKey for its class, which is how
     * the Hilt view-model factory finds it.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(SourceHealthViewModel.class)
    public abstract ViewModel binds(SourceHealthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks SourceHealthViewModel as registered in the KeySet map; the value is always true, so
     * only the key carries meaning.
     */
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(SourceHealthViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
