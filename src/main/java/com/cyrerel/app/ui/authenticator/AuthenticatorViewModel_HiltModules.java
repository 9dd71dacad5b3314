package com.cyrerel.app.ui.authenticator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthenticatorViewModel_HiltModules {
  private AuthenticatorViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marker entry: true only signals that AuthenticatorViewModel's key exists. The instance comes
     * from BindsModule.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AuthenticatorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts AuthenticatorViewModel into the ViewModel map under the key registered above. The two
     * keys must match.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AuthenticatorViewModel.class)
    public abstract ViewModel binds(AuthenticatorViewModel viewModel);
  }
}
