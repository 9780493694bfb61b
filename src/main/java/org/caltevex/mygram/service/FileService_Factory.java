/*
 * Builds a FileService by passing five dependencies to its constructor. The component supplies a
 * Provider for each dependency. Each get() reads every provider once and hands the values to
 * newInstance, so every call constructs a separate FileService object. newInstance skips the
 * providers entirely when the caller already holds the dependency objects.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.domain.CryptoManager;

public final class FileService_Factory implements Factory<FileService> {
  private final Provider<Context> contextProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  /**
   * Keeps only the providers. Context and the other dependencies are not resolved until get() is
   * called.
   */
  public FileService_Factory(Provider<Context> contextProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public FileService get() {
    // The arguments follow the order of the FileService constructor: context, signed API client,
    // keychain, crypto, then preferences. Reordering them here without changing newInstance would
    // break the build or pass values to the wrong parameters.
    return newInstance(contextProvider.get(), signedApiServiceProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get(), userPreferencesProvider.get());
  }

  public static FileService_Factory create(Provider<Context> contextProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new FileService_Factory(contextProvider, signedApiServiceProvider, keychainManagerProvider, cryptoManagerProvider, userPreferencesProvider);
  }

  /**
   * Direct construction with no provider lookup, used by get() and callable by anyone who already
   * holds all five dependencies.
   */
  public static FileService newInstance(Context context, SignedApiService signedApiService,
      KeychainManager keychainManager, CryptoManager cryptoManager,
      UserPreferences userPreferences) {
    return new FileService(context, signedApiService, keychainManager, cryptoManager, userPreferences);
  }
}
