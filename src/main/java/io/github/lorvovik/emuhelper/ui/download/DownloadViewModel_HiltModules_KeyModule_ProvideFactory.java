/*
 * Serves DownloadViewModel's key-set entry as a Dagger Factory of Boolean whose get() returns
 * KeyModule.provide(), always true. A single instance is shared through a lazily initialized
 * holder.
 */
package io.github.lorvovik.emuhelper.ui.download;

import dagger.internal.Factory;

public final class DownloadViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DownloadViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DownloadViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Relies on class initialization to create INSTANCE once on first access, with no explicit
   * locking in this code.
   */
  private static final class InstanceHolder {
    private static final DownloadViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DownloadViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
