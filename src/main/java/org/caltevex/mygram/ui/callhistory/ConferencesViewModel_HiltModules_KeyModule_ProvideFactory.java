/*
 * Exposes KeyModule.provide as a Factory of Boolean. get boxes the result on each call, and create
 * always returns the same stateless instance.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.internal.Factory;

public final class ConferencesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConferencesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConferencesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created when this holder is first touched by create, which gives lazy,
   * thread-safe setup through class initialization.
   */
  private static final class InstanceHolder {
    private static final ConferencesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConferencesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
