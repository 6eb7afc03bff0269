/*
 * Registers DownloadPreviewViewModel with Hilt's view-model lookup through two Dagger modules
 * keyed by the same class. One binds the instance and the other marks the class as available.
 */
package io.github.lorvovik.emuhelper.ui.download;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DownloadPreviewViewModel_HiltModules {
  private DownloadPreviewViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the concrete view model into the ViewModel map under a LazyClassKey for its class, so
     * Hilt can find it by class when a screen requests it.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(DownloadPreviewViewModel.class)
    public abstract ViewModel binds(DownloadPreviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class to the KeySet map that Hilt checks for registered view models; presence is
     * what counts, and the value is always true.
     */
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(DownloadPreviewViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
