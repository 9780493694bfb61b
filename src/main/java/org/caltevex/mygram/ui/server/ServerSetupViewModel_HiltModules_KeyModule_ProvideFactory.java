/*
 * Dagger factory that supplies the constant true from ServerSetupViewModel_HiltModules.KeyModule
 * as a boxed Boolean. It keeps no state, so every create() call returns one shared instance.
 */
package org.caltevex.mygram.ui.server;

import dagger.internal.Factory;

public final class ServerSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes the holder on the first create() call only, which builds INSTANCE exactly
   * once.
   */
  private static final class InstanceHolder {
    private static final ServerSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
