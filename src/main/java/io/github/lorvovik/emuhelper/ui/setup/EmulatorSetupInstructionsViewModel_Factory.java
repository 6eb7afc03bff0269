/*
 * Creates EmulatorSetupInstructionsViewModel, which needs no dependencies. Because the factory has
 * no state, create() always returns one shared instance. Even so, get() still makes a new view
 * model on each call.
 */
package io.github.lorvovik.emuhelper.ui.setup;

import dagger.internal.Factory;

public final class EmulatorSetupInstructionsViewModel_Factory implements Factory<EmulatorSetupInstructionsViewModel> {
  @Override
  public EmulatorSetupInstructionsViewModel get() {
    return newInstance();
  }

  public static EmulatorSetupInstructionsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static EmulatorSetupInstructionsViewModel newInstance() {
    return new EmulatorSetupInstructionsViewModel();
  }

  /**
   * Class initialization makes this singleton lazy and thread-safe without locks.
   */
  private static final class InstanceHolder {
    private static final EmulatorSetupInstructionsViewModel_Factory INSTANCE = new EmulatorSetupInstructionsViewModel_Factory();
  }
}
