/*
 * Registers EmulatorSetupFirmwareViewModel for Hilt's view-model creation. BindsModule contributes
 * the injected instance, typed as ViewModel, to the map keyed by its class. KeyModule adds true
 * under that same key in the key set. If the keys differ, the lookup in the factory will not
 * match.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EmulatorSetupFirmwareViewModel_HiltModules {
  private EmulatorSetupFirmwareViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(EmulatorSetupFirmwareViewModel.class)
    public abstract ViewModel binds(EmulatorSetupFirmwareViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(EmulatorSetupFirmwareViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
