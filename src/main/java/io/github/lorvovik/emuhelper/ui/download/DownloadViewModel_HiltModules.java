/*
 * Registers DownloadViewModel for Hilt with a binding module and a key module that both use the
 * same class key.
 */
package io.github.lorvovik.emuhelper.ui.download;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DownloadViewModel_HiltModules {
  private DownloadViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected DownloadViewModel as a plain ViewModel in the map Hilt uses to build
     * view models by class.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(DownloadViewModel.class)
    public abstract ViewModel binds(DownloadViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Lists DownloadViewModel in the KeySet map; the boolean is fixed at true, and only the key is
     * used to mark the class as registered.
     */
    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(DownloadViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
