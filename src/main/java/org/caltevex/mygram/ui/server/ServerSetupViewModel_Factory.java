/*
 * Creates ServerSetupViewModel instances from a UserRepository provider and a SignedApiService
 * provider. create() stores both providers in a new factory. Each get() reads both providers and
 * passes the values to newInstance(), which calls the constructor.
 */
package org.caltevex.mygram.ui.server;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.UserRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServerSetupViewModel_Factory implements Factory<ServerSetupViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  public ServerSetupViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
  }

  // Resolves both providers on every call and returns a new view model each time, caching nothing.
  @Override
  public ServerSetupViewModel get() {
    return newInstance(userRepositoryProvider.get(), signedApiServiceProvider.get());
  }

  public static ServerSetupViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    return new ServerSetupViewModel_Factory(userRepositoryProvider, signedApiServiceProvider);
  }

  // Builds the view model from ready values without the providers. The argument order must match
  // the ServerSetupViewModel constructor.
  public static ServerSetupViewModel newInstance(UserRepository userRepository,
      SignedApiService signedApiService) {
    return new ServerSetupViewModel(userRepository, signedApiService);
  }
}
