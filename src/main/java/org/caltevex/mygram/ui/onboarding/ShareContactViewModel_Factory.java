/*
 * Creates ShareContactViewModel instances from providers for the user repository, keychain manager
 * and crypto manager. It fetches all three on each get and passes them to newInstance, in the
 * order the constructor declares.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;

public final class ShareContactViewModel_Factory implements Factory<ShareContactViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  /**
   * The providers are stored as given and are not queried until get is called.
   */
  public ShareContactViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
  }

  @Override
  public ShareContactViewModel get() {
    // Each call builds a new view model. Providers are asked left to right, so if the keychain
    // provider throws, the crypto manager is never requested.
    return newInstance(userRepositoryProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get());
  }

  public static ShareContactViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    return new ShareContactViewModel_Factory(userRepositoryProvider, keychainManagerProvider, cryptoManagerProvider);
  }

  /**
   * This static path serves callers that already hold all three dependencies, and its argument
   * order matches the ShareContactViewModel constructor.
   */
  public static ShareContactViewModel newInstance(UserRepository userRepository,
      KeychainManager keychainManager, CryptoManager cryptoManager) {
    return new ShareContactViewModel(userRepository, keychainManager, cryptoManager);
  }
}
