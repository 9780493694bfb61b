/*
 * Exposes PermissionsRequestViewModel's KeyModule.provide as a Factory<Boolean>. create returns
 * one shared instance rather than allocating each time.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

public final class PermissionsRequestViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PermissionsRequestViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module's static method, which returns true.
   */
  public static boolean provide() {
    return PermissionsRequestViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays creating the shared instance until create first reads it, and it relies on
   * thread-safe class initialisation.
   */
  private static final class InstanceHolder {
    private static final PermissionsRequestViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PermissionsRequestViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
