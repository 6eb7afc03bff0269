/*
 * Supplies ScanStateHolder, which needs no dependencies. create() returns one shared factory,
 * while each get() or newInstance call constructs a new holder, and this class caches none of
 * them.
 */
package io.github.lorvovik.emuhelper.ui.browse;

import dagger.internal.Factory;

public final class ScanStateHolder_Factory implements Factory<ScanStateHolder> {
  @Override
  public ScanStateHolder get() {
    return newInstance();
  }

  public static ScanStateHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScanStateHolder newInstance() {
    return new ScanStateHolder();
  }

  private static final class InstanceHolder {
    private static final ScanStateHolder_Factory INSTANCE = new ScanStateHolder_Factory();
  }
}
