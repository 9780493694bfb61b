/*
 * Registers CallHistoryViewModel in two maps under the same lazy class key: BindsModule puts the
 * view model itself into a ViewModel map, and KeyModule puts true into a boolean map. The private
 * constructors keep all three classes from being instantiated.
 */
package org.caltevex.mygram.ui.callhistory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallHistoryViewModel_HiltModules {
  private CallHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CallHistoryViewModel.class)
    public abstract ViewModel binds(CallHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The entry matters for its key; the value is the constant true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CallHistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
