/*
 * Creates NameInputViewModel instances from a UserRepository provider and a PushTokenManager
 * provider. It fetches both on each get and passes them to newInstance, in the order the
 * constructor expects.
 */
package org.caltevex.mygram.ui.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.PushTokenManager;

public final class NameInputViewModel_Factory implements Factory<NameInputViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  public NameInputViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
  }

  @Override
  public NameInputViewModel get() {
    // Providers are queried left to right, user repository first, and each call yields a fresh
    // view model. If the first provider throws, the second is never asked.
    return newInstance(userRepositoryProvider.get(), pushTokenManagerProvider.get());
  }

  public static NameInputViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider) {
    return new NameInputViewModel_Factory(userRepositoryProvider, pushTokenManagerProvider);
  }

  /**
   * This static path serves callers that already hold both dependencies, and its argument order
   * matches the constructor.
   */
  public static NameInputViewModel newInstance(UserRepository userRepository,
      PushTokenManager pushTokenManager) {
    return new NameInputViewModel(userRepository, pushTokenManager);
  }
}
