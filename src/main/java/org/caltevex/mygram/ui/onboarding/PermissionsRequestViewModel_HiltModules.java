/*
 * Registers PermissionsRequestViewModel with Hilt through two Dagger modules keyed by the same
 * lazy class key. One module binds the view model and the other adds a marker entry.
 */
package org.caltevex.mygram.ui.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PermissionsRequestViewModel_HiltModules {
  private PermissionsRequestViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel map entry keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PermissionsRequestViewModel.class)
    public abstract ViewModel binds(PermissionsRequestViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true entry under the same class key, so the class also shows up in a second map of
     * known view-model keys.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PermissionsRequestViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
