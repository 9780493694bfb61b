/*
 * Builds ContactsViewModel from a UserRepository, a CallCoordinator, a SignedApiService and a
 * ServerRepository. create and the constructor only store the four providers. get resolves each of
 * them on every call and passes the results to newInstance, the only place the constructor is
 * invoked, so each get yields a new view model.
 */
package org.caltevex.mygram.ui.contacts;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.ServerRepository;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.CallCoordinator;

public final class ContactsViewModel_Factory implements Factory<ContactsViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  /**
   * Providers are stored as given, and none is read until get runs.
   */
  public ContactsViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
  }

  @Override
  public ContactsViewModel get() {
    // Providers are resolved in the order user repository, call coordinator, signed API service,
    // server repository, which matches the constructor's parameters. If one provider throws, the
    // later ones are not read.
    return newInstance(userRepositoryProvider.get(), callCoordinatorProvider.get(), signedApiServiceProvider.get(), serverRepositoryProvider.get());
  }

  public static ContactsViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    return new ContactsViewModel_Factory(userRepositoryProvider, callCoordinatorProvider, signedApiServiceProvider, serverRepositoryProvider);
  }

  /**
   * Lets callers build the view model from objects they already hold.
   */
  public static ContactsViewModel newInstance(UserRepository userRepository,
      CallCoordinator callCoordinator, SignedApiService signedApiService,
      ServerRepository serverRepository) {
    return new ContactsViewModel(userRepository, callCoordinator, signedApiService, serverRepository);
  }
}
