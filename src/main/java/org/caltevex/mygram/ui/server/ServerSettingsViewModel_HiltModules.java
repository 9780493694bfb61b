/*
 * Registers ServerSettingsViewModel in two Dagger multibinding maps under one lazily resolved
 * class key. BindsModule maps that key to the view model. KeyModule maps the same key to true.
 */
package org.caltevex.mygram.ui.server;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerSettingsViewModel_HiltModules {
  private ServerSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerSettingsViewModel.class)
    public abstract ViewModel binds(ServerSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the presence of the key carries information.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ServerSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
