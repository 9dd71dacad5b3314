/*
 * Builds CyrerelRepository objects for dependency injection from four providers: an API service, a
 * post DAO, user preferences and a cookie interceptor. The constructor or create stores the
 * providers. Each get() call resolves all four at that moment and passes them, in constructor
 * order, to newInstance, which calls the repository constructor directly.
 */
package com.cyrerel.app.data.repository;

import com.cyrerel.app.data.local.PostDao;
import com.cyrerel.app.data.local.UserPreferences;
import com.cyrerel.app.data.remote.CookieInterceptor;
import com.cyrerel.app.data.remote.CyrerelApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CyrerelRepository_Factory implements Factory<CyrerelRepository> {
  /**
   * Providers are held instead of values, so each dependency is looked up only when get() runs,
   * not when the factory is built.
   */
  private final Provider<CyrerelApiService> apiServiceProvider;

  private final Provider<PostDao> postDaoProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<CookieInterceptor> cookieInterceptorProvider;

  public CyrerelRepository_Factory(Provider<CyrerelApiService> apiServiceProvider,
      Provider<PostDao> postDaoProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<CookieInterceptor> cookieInterceptorProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.postDaoProvider = postDaoProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.cookieInterceptorProvider = cookieInterceptorProvider;
  }

  @Override
  public CyrerelRepository get() {
    // The argument order must match newInstance and the CyrerelRepository constructor. Nothing
    // here caches the result, so every call yields a new repository.
    return newInstance(apiServiceProvider.get(), postDaoProvider.get(), userPreferencesProvider.get(), cookieInterceptorProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static CyrerelRepository_Factory create(Provider<CyrerelApiService> apiServiceProvider,
      Provider<PostDao> postDaoProvider, Provider<UserPreferences> userPreferencesProvider,
      Provider<CookieInterceptor> cookieInterceptorProvider) {
    return new CyrerelRepository_Factory(apiServiceProvider, postDaoProvider, userPreferencesProvider, cookieInterceptorProvider);
  }

  /**
   * Lets a caller that already holds the four dependencies build a repository without going
   * through providers.
   */
  public static CyrerelRepository newInstance(CyrerelApiService apiService, PostDao postDao,
      UserPreferences userPreferences, CookieInterceptor cookieInterceptor) {
    return new CyrerelRepository(apiService, postDao, userPreferences, cookieInterceptor);
  }
}
