/*
 * Supplies the true flag from ContactServerPriorityViewModel_HiltModules.KeyModule as a
 * Factory<Boolean>. create always returns one shared instance, which the holder class builds
 * lazily on first use.
 */
package org.caltevex.mygram.ui.contacts;

import dagger.internal.Factory;

public final class ContactServerPriorityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContactServerPriorityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContactServerPriorityViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Class initialization yields one instance without locking.
     */
    private static final ContactServerPriorityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactServerPriorityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
