/*
 * Registers ServerSetupViewModel in two Dagger multibinding maps using the same lazily resolved
 * class key. BindsModule maps the key to the view model. KeyModule maps the key to the boolean
 * true.
 */
package org.caltevex.mygram.ui.server;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerSetupViewModel_HiltModules {
  private ServerSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerSetupViewModel.class)
    public abstract ViewModel binds(ServerSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true, so the map entry only records that the class key exists.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ServerSetupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
