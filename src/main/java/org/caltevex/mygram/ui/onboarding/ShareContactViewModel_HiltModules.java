/*
 * Registers ShareContactViewModel in two Dagger multibinding maps under the same lazily resolved
 * class key. BindsModule puts the view model itself into a map of ViewModel entries. KeyModule
 * puts the value true into a map of booleans. Both modules must keep the same key so the two maps
 * stay in step.
 */
package org.caltevex.mygram.ui.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShareContactViewModel_HiltModules {
  private ShareContactViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShareContactViewModel.class)
    public abstract ViewModel binds(ShareContactViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the presence of the key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ShareContactViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
