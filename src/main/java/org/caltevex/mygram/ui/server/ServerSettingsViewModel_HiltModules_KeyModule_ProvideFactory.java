/*
 * Dagger factory that yields the constant true from ServerSettingsViewModel_HiltModules.KeyModule,
 * boxed as a Boolean. Since it has no state, create() returns one shared instance to all callers.
 */
package org.caltevex.mygram.ui.server;

import dagger.internal.Factory;

public final class ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only once, on the first create() call, and that creates the
   * single INSTANCE.
   */
  private static final class InstanceHolder {
    private static final ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
