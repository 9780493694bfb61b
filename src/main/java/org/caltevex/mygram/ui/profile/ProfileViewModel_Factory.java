/*
 * Builds ProfileViewModel instances from five providers: an application Context, a UserRepository,
 * a KeychainManager, a CryptoManager and a PushTokenManager. The static create() stores the
 * providers in a new factory. Each get() asks every provider for a value and hands the five values
 * to newInstance(), which calls the constructor. Whether successive view models share a dependency
 * depends on each provider's binding, not on this class.
 */
package org.caltevex.mygram.ui.profile;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.PushTokenManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  // Each provider field matches one constructor parameter and is set once in the constructor.
  private final Provider<Context> appContextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  public ProfileViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
  }

  // Every call resolves all five providers again, in constructor order, and returns a new
  // ProfileViewModel. Calling get() twice therefore yields two distinct view models.
  @Override
  public ProfileViewModel get() {
    return newInstance(appContextProvider.get(), userRepositoryProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get(), pushTokenManagerProvider.get());
  }

  // Returns a new factory on each call, unlike the key factories that reuse one instance.
  public static ProfileViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    return new ProfileViewModel_Factory(appContextProvider, userRepositoryProvider, keychainManagerProvider, cryptoManagerProvider, pushTokenManagerProvider);
  }

  // Builds a view model from values the caller already holds, without going through any provider.
  // The argument order must match the ProfileViewModel constructor.
  public static ProfileViewModel newInstance(Context appContext, UserRepository userRepository,
      KeychainManager keychainManager, CryptoManager cryptoManager,
      PushTokenManager pushTokenManager) {
    return new ProfileViewModel(appContext, userRepository, keychainManager, cryptoManager, pushTokenManager);
  }
}
