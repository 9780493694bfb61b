/*
 * Fills a CallsFragment's coordinator, repository, crypto and keychain fields from four providers
 * stored at construction. injectMembers calls get on each provider in turn and passes the result
 * to a static setter that writes the field directly, so the fragment must expose those fields to
 * this package. Each setter also works alone when only one field needs setting.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.CallCoordinator;

public final class CallsFragment_MembersInjector implements MembersInjector<CallsFragment> {
  /**
   * Holding providers means values are fetched on each injectMembers call, not once when the
   * injector is built.
   */
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  public CallsFragment_MembersInjector(Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
  }

  /**
   * Static counterpart of the constructor; it adds no checks.
   */
  public static MembersInjector<CallsFragment> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider) {
    return new CallsFragment_MembersInjector(callCoordinatorProvider, userRepositoryProvider, cryptoManagerProvider, keychainManagerProvider);
  }

  /**
   * Order is coordinator, repository, crypto, keychain; an exception from one provider leaves
   * later fields unset while earlier ones keep their new values.
   */
  @Override
  public void injectMembers(CallsFragment instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
  }

  /**
   * Plain assignment with no null check: a null argument overwrites any earlier value, and the
   * three setters below do the same.
   */
  public static void injectCallCoordinator(CallsFragment instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(CallsFragment instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectCryptoManager(CallsFragment instance, CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  public static void injectKeychainManager(CallsFragment instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }
}
