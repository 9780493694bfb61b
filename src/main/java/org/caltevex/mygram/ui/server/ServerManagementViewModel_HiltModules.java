/*
 * Registers ServerManagementViewModel in two Dagger multibinding maps keyed by the same lazily
 * resolved class key. BindsModule maps that key to the view model. KeyModule maps it to the
 * boolean true.
 */
package org.caltevex.mygram.ui.server;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ServerManagementViewModel_HiltModules {
  private ServerManagementViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ServerManagementViewModel.class)
    public abstract ViewModel binds(ServerManagementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so the entry signals only that the class key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ServerManagementViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
