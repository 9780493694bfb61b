/*
 * Exposes NameInputViewModel's KeyModule.provide as a Factory<Boolean>, with create returning one
 * shared instance.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

public final class NameInputViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NameInputViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module's static method, which returns true.
   */
  public static boolean provide() {
    return NameInputViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building the shared instance until create first touches it, and it relies on
   * thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final NameInputViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NameInputViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
