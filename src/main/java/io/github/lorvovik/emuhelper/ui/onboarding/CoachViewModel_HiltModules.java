/*
 * Registers CoachViewModel in two maps keyed by the same class. BindsModule exposes the injected
 * instance as a ViewModel entry, and KeyModule adds true for that key to the key set. Hilt's
 * view-model factory checks that key set to tell which classes it should build.
 */
package io.github.lorvovik.emuhelper.ui.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CoachViewModel_HiltModules {
  private CoachViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @HiltViewModelMap
    @IntoMap
    @LazyClassKey(CoachViewModel.class)
    public abstract ViewModel binds(CoachViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @HiltViewModelMap.KeySet
    @IntoMap
    @LazyClassKey(CoachViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
