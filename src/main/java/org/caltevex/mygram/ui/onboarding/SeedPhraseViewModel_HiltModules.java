/*
 * Registers SeedPhraseViewModel with Hilt through two Dagger modules that share one lazy class
 * key, one for the view model and one for a marker.
 */
package org.caltevex.mygram.ui.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeedPhraseViewModel_HiltModules {
  private SeedPhraseViewModel_HiltModules() {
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
    @LazyClassKey(SeedPhraseViewModel.class)
    public abstract ViewModel binds(SeedPhraseViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true entry under the same class key, so the class is also listed in a second map of
     * known view-model keys.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SeedPhraseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
