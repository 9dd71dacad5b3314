/*
 * Creates HotViewModel objects that need a CyrerelRepository. Each get() call takes the repository
 * from its provider and passes it to newInstance, which calls the constructor, so each call yields
 * a new ViewModel.
 */
package com.cyrerel.app.ui.home;

import com.cyrerel.app.data.repository.CyrerelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HotViewModel_Factory implements Factory<HotViewModel> {
  private final Provider<CyrerelRepository> repositoryProvider;

  public HotViewModel_Factory(Provider<CyrerelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HotViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static HotViewModel_Factory create(Provider<CyrerelRepository> repositoryProvider) {
    return new HotViewModel_Factory(repositoryProvider);
  }

  /**
   * Usable when a repository is already available.
   */
  public static HotViewModel newInstance(CyrerelRepository repository) {
    return new HotViewModel(repository);
  }
}
