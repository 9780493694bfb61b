/*
 * Fills a ConferencesFragment's two fields, a call coordinator and a user repository, from
 * providers stored at construction. injectMembers fetches from each provider and hands the value
 * to a static setter that assigns the field directly. Unlike the two call-history fragments, no
 * crypto or keychain field is set here.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.CallCoordinator;

public final class ConferencesFragment_MembersInjector implements MembersInjector<ConferencesFragment> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public ConferencesFragment_MembersInjector(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<ConferencesFragment> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ConferencesFragment_MembersInjector(callCoordinatorProvider, userRepositoryProvider);
  }

  /**
   * The coordinator is set before the repository; if the repository provider throws, the
   * coordinator has already been assigned.
   */
  @Override
  public void injectMembers(ConferencesFragment instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  /**
   * Direct field write with no checks, so null is stored unchanged; the repository setter below
   * does the same.
   */
  public static void injectCallCoordinator(ConferencesFragment instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(ConferencesFragment instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
