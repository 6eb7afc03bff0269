/*
 * Supplies AboutViewModel instances to Dagger from an UpdateChecker provider and an AppUpdater
 * provider. get() resolves both on each call and forwards them to newInstance, which runs the
 * constructor.
 */
package io.github.lorvovik.emuhelper.ui.about;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.AppUpdater;
import io.github.lorvovik.emuhelper.data.source.UpdateChecker;

import javax.inject.Provider;

public final class AboutViewModel_Factory implements Factory<AboutViewModel> {
  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<AppUpdater> appUpdaterProvider;

  public AboutViewModel_Factory(Provider<UpdateChecker> updateCheckerProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    this.updateCheckerProvider = updateCheckerProvider;
    this.appUpdaterProvider = appUpdaterProvider;
  }

  @Override
  public AboutViewModel get() {
    return newInstance(updateCheckerProvider.get(), appUpdaterProvider.get());
  }

  public static AboutViewModel_Factory create(Provider<UpdateChecker> updateCheckerProvider,
      Provider<AppUpdater> appUpdaterProvider) {
    return new AboutViewModel_Factory(updateCheckerProvider, appUpdaterProvider);
  }

  /**
   * Static, so a caller that already holds both dependencies can build the view model without a
   * factory or providers; the argument order must match the AboutViewModel constructor.
   */
  public static AboutViewModel newInstance(UpdateChecker updateChecker, AppUpdater appUpdater) {
    return new AboutViewModel(updateChecker, appUpdater);
  }
}
