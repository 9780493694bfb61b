/*
 * Exposes KeyModule.provide as a Factory<Boolean>. create hands back one shared instance instead
 * of building a new one each time.
 */
package org.caltevex.mygram.ui.groupcall;

import dagger.internal.Factory;

public final class GroupCallSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupCallSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module's static method, which returns true.
   */
  public static boolean provide() {
    return GroupCallSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the shared instance until create first reads it, and it
   * relies on the JVM's thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final GroupCallSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupCallSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
