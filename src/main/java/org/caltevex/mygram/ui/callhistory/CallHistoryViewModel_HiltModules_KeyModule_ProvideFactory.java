/*
 * Wraps KeyModule.provide as a Factory of Boolean. get boxes the result each time, and create
 * returns one shared instance because the factory holds no state.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.internal.Factory;

public final class CallHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CallHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CallHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create call, so the single instance is built
   * lazily and made thread-safe by class initialization.
   */
  private static final class InstanceHolder {
    private static final CallHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
