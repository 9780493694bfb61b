/*
 * Builds GroupCallSelectionViewModel instances for Dagger. get pulls a UserRepository and a
 * CallCoordinator from the stored providers and hands both to newInstance, which calls the
 * constructor in that same argument order.
 */
package org.caltevex.mygram.ui.groupcall;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.CallCoordinator;

public final class GroupCallSelectionViewModel_Factory implements Factory<GroupCallSelectionViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  public GroupCallSelectionViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<CallCoordinator> callCoordinatorProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
  }

  @Override
  public GroupCallSelectionViewModel get() {
    // The providers are asked on every get, so each call returns a new view model. Whether the
    // dependencies are shared between view models is up to the providers' scopes.
    return newInstance(userRepositoryProvider.get(), callCoordinatorProvider.get());
  }

  public static GroupCallSelectionViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<CallCoordinator> callCoordinatorProvider) {
    return new GroupCallSelectionViewModel_Factory(userRepositoryProvider, callCoordinatorProvider);
  }

  /**
   * This static path lets callers that already hold both dependencies build the view model without
   * providers. The argument order must match the constructor.
   */
  public static GroupCallSelectionViewModel newInstance(UserRepository userRepository,
      CallCoordinator callCoordinator) {
    return new GroupCallSelectionViewModel(userRepository, callCoordinator);
  }
}
