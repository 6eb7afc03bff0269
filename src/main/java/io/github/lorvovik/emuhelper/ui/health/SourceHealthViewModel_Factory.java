/*
 * Builds SourceHealthViewModel from a single SourceHealthChecker provider. get() resolves the
 * checker on each call and passes it to newInstance, which calls the constructor.
 */
package io.github.lorvovik.emuhelper.ui.health;

import dagger.internal.Factory;

import io.github.lorvovik.emuhelper.data.source.SourceHealthChecker;

import javax.inject.Provider;

public final class SourceHealthViewModel_Factory implements Factory<SourceHealthViewModel> {
  private final Provider<SourceHealthChecker> checkerProvider;

  public SourceHealthViewModel_Factory(Provider<SourceHealthChecker> checkerProvider) {
    this.checkerProvider = checkerProvider;
  }

  @Override
  public SourceHealthViewModel get() {
    // The checker is fetched anew per call, so sharing one checker across view models depends on
    // that provider's scope.
    return newInstance(checkerProvider.get());
  }

  public static SourceHealthViewModel_Factory create(
      Provider<SourceHealthChecker> checkerProvider) {
    return new SourceHealthViewModel_Factory(checkerProvider);
  }

  public static SourceHealthViewModel newInstance(SourceHealthChecker checker) {
    return new SourceHealthViewModel(checker);
  }
}
