/*
 * Dagger factory that returns the constant true from ShareContactViewModel_HiltModules.KeyModule,
 * boxed as a Boolean for the framework. It holds no state, so create() hands every caller the same
 * instance.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

public final class ShareContactViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShareContactViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShareContactViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized only the first time create() touches INSTANCE, and the JVM does that
   * once.
   */
  private static final class InstanceHolder {
    private static final ShareContactViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShareContactViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
