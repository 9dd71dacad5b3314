/*
 * Makes AuthenticatorViewModel available through Hilt's ViewModel map. KeyModule, installed in the
 * activity-retained component, contributes the class key to the key set. BindsModule, in the
 * ViewModel component, binds the injected AuthenticatorViewModel as a ViewModel under the same
 * class key.
 */
package com.cyrerel.app.ui.authenticator;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthenticatorViewModel_HiltModules {
  private AuthenticatorViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthenticatorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returning true puts the class key into the key set. The ViewModel itself comes from
      // BindsModule.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthenticatorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AuthenticatorViewModel viewModel);
  }
}
