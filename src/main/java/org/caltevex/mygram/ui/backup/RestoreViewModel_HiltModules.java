/*
 * Holds two modules for RestoreViewModel. One binds the view model into a class-keyed ViewModel
 * map. The other puts a true entry under the same class key in a Boolean map, which records that
 * the class has a binding.
 */
package org.caltevex.mygram.ui.backup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RestoreViewModel_HiltModules {
  private RestoreViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key is resolved lazily, so the map can be built without loading RestoreViewModel first.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RestoreViewModel.class)
    public abstract ViewModel binds(RestoreViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true only records presence; the map key carries the real information.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RestoreViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
