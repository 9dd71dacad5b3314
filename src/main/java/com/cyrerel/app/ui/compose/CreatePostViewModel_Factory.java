/*
 * Produces CreatePostViewModel objects that depend on CyrerelRepository. get() fetches the
 * repository from its provider on every call and passes it to newInstance, which calls the
 * ViewModel constructor. Because of that, every call returns a new ViewModel.
 */
package com.cyrerel.app.ui.compose;

import com.cyrerel.app.data.repository.CyrerelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreatePostViewModel_Factory implements Factory<CreatePostViewModel> {
  private final Provider<CyrerelRepository> repositoryProvider;

  public CreatePostViewModel_Factory(Provider<CyrerelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CreatePostViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static CreatePostViewModel_Factory create(Provider<CyrerelRepository> repositoryProvider) {
    return new CreatePostViewModel_Factory(repositoryProvider);
  }

  /**
   * Builds the ViewModel straight from a repository the caller already has.
   */
  public static CreatePostViewModel newInstance(CyrerelRepository repository) {
    return new CreatePostViewModel(repository);
  }
}
