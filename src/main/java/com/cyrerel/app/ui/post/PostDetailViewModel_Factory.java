/*
 * Supplies PostDetailViewModel instances to Dagger through its Factory interface, and holds only a
 * provider for the repository dependency.
 */
package com.cyrerel.app.ui.post;

import com.cyrerel.app.data.repository.CyrerelRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PostDetailViewModel_Factory implements Factory<PostDetailViewModel> {
  private final Provider<CyrerelRepository> repositoryProvider;

  public PostDetailViewModel_Factory(Provider<CyrerelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PostDetailViewModel get() {
    // The repository is fetched from the provider on every call, so each get() builds a fresh view
    // model; whether the repository itself is shared depends on how that provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static PostDetailViewModel_Factory create(
      Provider<CyrerelRepository> repositoryProvider) {
    return new PostDetailViewModel_Factory(repositoryProvider);
  }

  public static PostDetailViewModel newInstance(CyrerelRepository repository) {
    return new PostDetailViewModel(repository);
  }
}
