/*
 * Fills a CallHistoryFragment's four service fields from providers held since construction.
 * injectMembers asks each provider for a value and passes it to a static setter that assigns the
 * matching field directly, so those fields must be reachable from this package rather than
 * private. The static setters can also be called one at a time to set a single field without
 * touching the others.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.CallCoordinator;

public final class CallHistoryFragment_MembersInjector implements MembersInjector<CallHistoryFragment> {
  /**
   * Providers are kept rather than values, so every injectMembers call asks them again; whether
   * that yields a new object or a shared one depends on how each provider is bound.
   */
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  public CallHistoryFragment_MembersInjector(Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
  }

  /**
   * Does the same as the constructor, giving callers a static way to build the injector.
   */
  public static MembersInjector<CallHistoryFragment> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider) {
    return new CallHistoryFragment_MembersInjector(callCoordinatorProvider, userRepositoryProvider, cryptoManagerProvider, keychainManagerProvider);
  }

  /**
   * Fields are set in a fixed order: coordinator, repository, crypto, keychain. If a provider's
   * get throws, the fields before it are already assigned and those after it stay unset.
   */
  @Override
  public void injectMembers(CallHistoryFragment instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
  }

  /**
   * Assigns the field directly with no null check, so a null argument is stored as is; the other
   * setters below behave the same way.
   */
  public static void injectCallCoordinator(CallHistoryFragment instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(CallHistoryFragment instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectCryptoManager(CallHistoryFragment instance,
      CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  public static void injectKeychainManager(CallHistoryFragment instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }
}
