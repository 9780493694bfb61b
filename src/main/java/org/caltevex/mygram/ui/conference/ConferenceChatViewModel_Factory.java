/*
 * Creates ConferenceChatViewModel from three dependencies: the use case, KeychainManager and
 * CryptoManager. create wraps the providers in a factory, and get resolves all three and passes
 * them to newInstance in constructor order. newInstance is the only place the constructor is
 * called, so tests can call it with plain objects.
 */
package org.caltevex.mygram.ui.conference;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.domain.ConferenceChatUseCase;
import org.caltevex.mygram.domain.CryptoManager;

public final class ConferenceChatViewModel_Factory implements Factory<ConferenceChatViewModel> {
  private final Provider<ConferenceChatUseCase> useCaseProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  public ConferenceChatViewModel_Factory(Provider<ConferenceChatUseCase> useCaseProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    this.useCaseProvider = useCaseProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
  }

  @Override
  public ConferenceChatViewModel get() {
    // Providers are resolved in the order use case, keychain, crypto, which matches the
    // constructor's parameter order. Each call yields a new view model.
    return newInstance(useCaseProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get());
  }

  public static ConferenceChatViewModel_Factory create(
      Provider<ConferenceChatUseCase> useCaseProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    return new ConferenceChatViewModel_Factory(useCaseProvider, keychainManagerProvider, cryptoManagerProvider);
  }

  /**
   * Static entry point that skips providers entirely.
   */
  public static ConferenceChatViewModel newInstance(ConferenceChatUseCase useCase,
      KeychainManager keychainManager, CryptoManager cryptoManager) {
    return new ConferenceChatViewModel(useCase, keychainManager, cryptoManager);
  }
}
