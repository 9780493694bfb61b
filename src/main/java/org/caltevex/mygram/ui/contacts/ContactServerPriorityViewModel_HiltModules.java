/*
 * Registers ContactServerPriorityViewModel under its own class key in two maps. BindsModule binds
 * the view model into the map of ViewModel instances, and KeyModule adds a true entry under the
 * same key to mark that such a binding exists.
 */
package org.caltevex.mygram.ui.contacts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactServerPriorityViewModel_HiltModules {
  private ContactServerPriorityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ContactServerPriorityViewModel.class)
    public abstract ViewModel binds(ContactServerPriorityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ContactServerPriorityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
