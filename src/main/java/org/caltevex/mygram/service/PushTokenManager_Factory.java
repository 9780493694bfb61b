/*
 * Builds a PushTokenManager from a Context, the keychain, the API client and the user repository.
 * Each get() reads all four providers and passes the values, by position, to newInstance, which
 * calls the constructor, so each call yields a new manager. Creating the factory itself resolves
 * no dependency.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.UserRepository;

public final class PushTokenManager_Factory implements Factory<PushTokenManager> {
  private final Provider<Context> contextProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Holds the providers only, so the keychain and API client are not created until a manager is
   * requested.
   */
  public PushTokenManager_Factory(Provider<Context> contextProvider,
      Provider<KeychainManager> keychainManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public PushTokenManager get() {
    // Arguments must stay in the constructor's order: context, keychain, API client, user
    // repository. A provider that throws here aborts construction.
    return newInstance(contextProvider.get(), keychainManagerProvider.get(), apiServiceProvider.get(), userRepositoryProvider.get());
  }

  public static PushTokenManager_Factory create(Provider<Context> contextProvider,
      Provider<KeychainManager> keychainManagerProvider, Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new PushTokenManager_Factory(contextProvider, keychainManagerProvider, apiServiceProvider, userRepositoryProvider);
  }

  /**
   * Construction without providers, for callers that already hold the four dependencies.
   */
  public static PushTokenManager newInstance(Context context, KeychainManager keychainManager,
      ApiService apiService, UserRepository userRepository) {
    return new PushTokenManager(context, keychainManager, apiService, userRepository);
  }
}
