package com.cyrerel.app.ui.home;

import dagger.internal.Factory;

public final class HotViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HotViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Stateless, so a single instance, made when the holder class is first used, serves every
    // caller.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HotViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final HotViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HotViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
