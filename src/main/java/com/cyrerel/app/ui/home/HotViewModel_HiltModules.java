package com.cyrerel.app.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HotViewModel_HiltModules {
  private HotViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Presence marker for HotViewModel's key. The value is always true and carries no other
     * meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(HotViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds HotViewModel into the ViewModel map. The key must match the marker entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HotViewModel.class)
    public abstract ViewModel binds(HotViewModel viewModel);
  }
}
