/*
 * Creates AuthenticatorViewModel objects from a Context provider. get() resolves the Context on
 * each call and hands it to newInstance, which calls the constructor, so each call returns a new
 * ViewModel.
 */
package com.cyrerel.app.ui.authenticator;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthenticatorViewModel_Factory implements Factory<AuthenticatorViewModel> {
  private final Provider<Context> contextProvider;

  public AuthenticatorViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthenticatorViewModel get() {
    return newInstance(contextProvider.get());
  }

  public static AuthenticatorViewModel_Factory create(Provider<Context> contextProvider) {
    return new AuthenticatorViewModel_Factory(contextProvider);
  }

  /**
   * Can be used directly when a Context is already at hand.
   */
  public static AuthenticatorViewModel newInstance(Context context) {
    return new AuthenticatorViewModel(context);
  }
}
