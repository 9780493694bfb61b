/*
 * Registers GroupCallSelectionViewModel with Hilt through two Dagger modules that use the same
 * lazy class key. One contributes the view model itself and the other contributes a marker value.
 */
package org.caltevex.mygram.ui.groupcall;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GroupCallSelectionViewModel_HiltModules {
  private GroupCallSelectionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel entry in a map keyed by its class, so lookup by
     * that key yields this type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(GroupCallSelectionViewModel.class)
    public abstract ViewModel binds(GroupCallSelectionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true entry under the same class key, so the class also appears in a second map of
     * known view-model keys.
     */
    @Provides
    @IntoMap
    @LazyClassKey(GroupCallSelectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
