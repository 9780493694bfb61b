/*
 * Registers ConferencesViewModel in two maps under the same lazy class key: BindsModule adds the
 * view model to a ViewModel map, and KeyModule adds true to a boolean map. The private
 * constructors keep all three classes from being instantiated.
 */
package org.caltevex.mygram.ui.callhistory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConferencesViewModel_HiltModules {
  private ConferencesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConferencesViewModel.class)
    public abstract ViewModel binds(ConferencesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true is all that is stored; the entry's key is what distinguishes it.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ConferencesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
