/*
 * Supplies the true flag from ConferenceChatViewModel_HiltModules.KeyModule as a Factory<Boolean>.
 * create always returns one shared instance, which the holder class builds lazily on first use.
 */
package org.caltevex.mygram.ui.conference;

import dagger.internal.Factory;

public final class ConferenceChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConferenceChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConferenceChatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Class initialization yields one instance without locking.
     */
    private static final ConferenceChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConferenceChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
