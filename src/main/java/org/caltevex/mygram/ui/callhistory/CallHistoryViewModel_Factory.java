/*
 * Builds a CallHistoryViewModel from a UserRepository provider. get pulls a repository and passes
 * it to newInstance, which only calls the constructor, so every get returns a new view model.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;

public final class CallHistoryViewModel_Factory implements Factory<CallHistoryViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public CallHistoryViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Nothing is cached: two get calls give two distinct view models, which share a repository only
   * if the provider returns the same one.
   */
  @Override
  public CallHistoryViewModel get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static CallHistoryViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new CallHistoryViewModel_Factory(userRepositoryProvider);
  }

  public static CallHistoryViewModel newInstance(UserRepository userRepository) {
    return new CallHistoryViewModel(userRepository);
  }
}
