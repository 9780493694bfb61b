/*
 * Creates PermissionsRequestViewModel instances from a single UserRepository provider. get fetches
 * the repository and passes it to newInstance, which calls the constructor.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;

public final class PermissionsRequestViewModel_Factory implements Factory<PermissionsRequestViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public PermissionsRequestViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public PermissionsRequestViewModel get() {
    // This runs on every request, so each call returns a distinct view model, even if the provider
    // returns the same repository each time.
    return newInstance(userRepositoryProvider.get());
  }

  public static PermissionsRequestViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new PermissionsRequestViewModel_Factory(userRepositoryProvider);
  }

  /**
   * This static path serves callers that already hold a UserRepository and bypasses the provider.
   */
  public static PermissionsRequestViewModel newInstance(UserRepository userRepository) {
    return new PermissionsRequestViewModel(userRepository);
  }
}
