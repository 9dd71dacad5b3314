package com.cyrerel.app.di;

import com.cyrerel.app.data.remote.CookieInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<CookieInterceptor> cookieInterceptorProvider;

  public AppModule_ProvideOkHttpClientFactory(
      Provider<CookieInterceptor> cookieInterceptorProvider) {
    this.cookieInterceptorProvider = cookieInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The interceptor is fetched from its provider on each call, so the client wraps whatever
    // instance that provider hands out at that moment.
    return provideOkHttpClient(cookieInterceptorProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      Provider<CookieInterceptor> cookieInterceptorProvider) {
    return new AppModule_ProvideOkHttpClientFactory(cookieInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(CookieInterceptor cookieInterceptor) {
    // A null client from AppModule fails here with an exception instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(cookieInterceptor));
  }
}
