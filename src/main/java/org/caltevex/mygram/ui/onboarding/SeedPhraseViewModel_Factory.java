/*
 * Creates SeedPhraseViewModel instances from five providers: crypto manager, keychain manager,
 * database encryption manager, user repository and push token manager. get fetches all five in
 * that order and passes them to newInstance, which forwards them to the constructor in the same
 * order. No provider is queried until get runs.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.PushTokenManager;

public final class SeedPhraseViewModel_Factory implements Factory<SeedPhraseViewModel> {
  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  /**
   * This provider supplies the DatabaseEncryptionManager, which the constructor receives as the
   * parameter named encryptionManager.
   */
  private final Provider<DatabaseEncryptionManager> encryptionManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  /**
   * All five providers are stored as given, and none is queried here. The parameter order must
   * match create, which forwards its arguments positionally.
   */
  public SeedPhraseViewModel_Factory(Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<DatabaseEncryptionManager> encryptionManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.encryptionManagerProvider = encryptionManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
  }

  @Override
  public SeedPhraseViewModel get() {
    // Arguments are evaluated left to right. If, say, the keychain provider throws, the three
    // providers after it are never asked, and no view model is built. A successful call always
    // produces a new instance.
    return newInstance(cryptoManagerProvider.get(), keychainManagerProvider.get(), encryptionManagerProvider.get(), userRepositoryProvider.get(), pushTokenManagerProvider.get());
  }

  public static SeedPhraseViewModel_Factory create(Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<DatabaseEncryptionManager> encryptionManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    return new SeedPhraseViewModel_Factory(cryptoManagerProvider, keychainManagerProvider, encryptionManagerProvider, userRepositoryProvider, pushTokenManagerProvider);
  }

  /**
   * This static path lets callers that already hold all five dependencies skip the providers. The
   * parameter order must match the SeedPhraseViewModel constructor exactly.
   */
  public static SeedPhraseViewModel newInstance(CryptoManager cryptoManager,
      KeychainManager keychainManager, DatabaseEncryptionManager encryptionManager,
      UserRepository userRepository, PushTokenManager pushTokenManager) {
    return new SeedPhraseViewModel(cryptoManager, keychainManager, encryptionManager, userRepository, pushTokenManager);
  }
}
