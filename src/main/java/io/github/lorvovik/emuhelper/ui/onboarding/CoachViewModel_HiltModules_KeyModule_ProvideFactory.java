/*
 * Wraps the KeyModule flag for CoachViewModel as a Boolean factory. create() returns one shared
 * instance, and get() boxes whatever the static provide() returns, which is always true.
 */
package io.github.lorvovik.emuhelper.ui.onboarding;

import dagger.internal.Factory;

public final class CoachViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CoachViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CoachViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE only when this holder is first used, which gives a lazy singleton
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final CoachViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CoachViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
