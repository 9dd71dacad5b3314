package com.cyrerel.app.di;

import com.cyrerel.app.data.remote.CookieInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCookieInterceptorFactory implements Factory<CookieInterceptor> {
  @Override
  public CookieInterceptor get() {
    return provideCookieInterceptor();
  }

  public static AppModule_ProvideCookieInterceptorFactory create() {
    // Always returns the same instance. The factory keeps no state, so one copy serves every
    // caller.
    return InstanceHolder.INSTANCE;
  }

  public static CookieInterceptor provideCookieInterceptor() {
    // Throws if AppModule returns null, so no null interceptor reaches the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCookieInterceptor());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideCookieInterceptorFactory INSTANCE = new AppModule_ProvideCookieInterceptorFactory();
  }
}
