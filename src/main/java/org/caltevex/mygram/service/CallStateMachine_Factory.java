/*
 * Produces CallStateMachine objects from a KeychainManager, a CryptoManager and a ToastManager,
 * with no Context involved. get reads the three providers on each call and passes their values to
 * newInstance, which calls the constructor in that same order.
 */
package org.caltevex.mygram.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.ui.common.ToastManager;

public final class CallStateMachine_Factory implements Factory<CallStateMachine> {
  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<ToastManager> toastManagerProvider;

  public CallStateMachine_Factory(Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<ToastManager> toastManagerProvider) {
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.toastManagerProvider = toastManagerProvider;
  }

  @Override
  public CallStateMachine get() {
    // newInstance always uses new, so each get call yields a separate CallStateMachine. A caller
    // that needs one shared state machine must keep the returned instance itself.
    return newInstance(keychainManagerProvider.get(), cryptoManagerProvider.get(), toastManagerProvider.get());
  }

  public static CallStateMachine_Factory create(Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<ToastManager> toastManagerProvider) {
    return new CallStateMachine_Factory(keychainManagerProvider, cryptoManagerProvider, toastManagerProvider);
  }

  public static CallStateMachine newInstance(KeychainManager keychainManager,
      CryptoManager cryptoManager, ToastManager toastManager) {
    return new CallStateMachine(keychainManager, cryptoManager, toastManager);
  }
}
