/*
 * Supplies the Boolean key-map entry for RestoreViewModel by calling KeyModule.provide, and hands
 * out one shared factory instance.
 */
package org.caltevex.mygram.ui.backup;

import dagger.internal.Factory;

public final class RestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RestoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the single instance on the first call to create, and class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final RestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RestoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
