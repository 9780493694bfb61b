/*
 * Dagger factory that exposes the constant true from
 * ServerManagementViewModel_HiltModules.KeyModule as a boxed Boolean. It is stateless, so one
 * shared instance serves every create() call.
 */
package org.caltevex.mygram.ui.server;

import dagger.internal.Factory;

public final class ServerManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ServerManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ServerManagementViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so INSTANCE is built only
   * when first needed.
   */
  private static final class InstanceHolder {
    private static final ServerManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
