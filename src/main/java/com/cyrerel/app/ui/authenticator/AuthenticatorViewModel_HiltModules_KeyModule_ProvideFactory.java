package com.cyrerel.app.ui.authenticator;

import dagger.internal.Factory;

public final class AuthenticatorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the key marker, which is always true.
    return provide();
  }

  public static AuthenticatorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared, stateless instance, created when the holder class is first used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthenticatorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AuthenticatorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthenticatorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
