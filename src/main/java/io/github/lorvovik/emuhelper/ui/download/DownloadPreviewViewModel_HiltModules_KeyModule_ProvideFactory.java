/*
 * Wraps KeyModule.provide() as a Dagger Factory of Boolean, with get() delegating to that static
 * method, which returns true. create() returns one shared instance from a nested holder.
 */
package io.github.lorvovik.emuhelper.ui.download;

import dagger.internal.Factory;

public final class DownloadPreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DownloadPreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DownloadPreviewViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only when create() first reads INSTANCE, so the single
   * instance is built lazily and once, under the JVM's class-initialization locking.
   */
  private static final class InstanceHolder {
    private static final DownloadPreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DownloadPreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
