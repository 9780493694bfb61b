/*
 * Creates ServerSettingsViewModel instances from six providers: a Context, a UserRepository, an
 * OkHttpClient, a PushTokenManager, a KeychainManager and a SignedApiService. The static create()
 * stores the providers in a new factory. Each get() takes one value from every provider and
 * forwards them to newInstance(), which invokes the constructor. Whether view models share a
 * client or a manager depends on each provider's binding, not on this class.
 */
package org.caltevex.mygram.ui.server;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.PushTokenManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServerSettingsViewModel_Factory implements Factory<ServerSettingsViewModel> {
  // Every provider field is set once in the constructor, and each one matches a constructor
  // parameter in the same position.
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  public ServerSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
  }

  // Resolves all six providers on every call, in constructor order, and returns a new
  // ServerSettingsViewModel each time. Nothing is cached, so an expensive dependency is built
  // again only if its provider builds it again.
  @Override
  public ServerSettingsViewModel get() {
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), okHttpClientProvider.get(), pushTokenManagerProvider.get(), keychainManagerProvider.get(), signedApiServiceProvider.get());
  }

  // Returns a new factory per call, holding references to the given providers.
  public static ServerSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    return new ServerSettingsViewModel_Factory(contextProvider, userRepositoryProvider, okHttpClientProvider, pushTokenManagerProvider, keychainManagerProvider, signedApiServiceProvider);
  }

  // Builds the view model from values the caller already holds, bypassing the providers. The
  // parameter order must match the ServerSettingsViewModel constructor.
  public static ServerSettingsViewModel newInstance(Context context,
      UserRepository userRepository, OkHttpClient okHttpClient, PushTokenManager pushTokenManager,
      KeychainManager keychainManager, SignedApiService signedApiService) {
    return new ServerSettingsViewModel(context, userRepository, okHttpClient, pushTokenManager, keychainManager, signedApiService);
  }
}
