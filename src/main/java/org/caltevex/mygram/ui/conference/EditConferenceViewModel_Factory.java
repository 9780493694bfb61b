/*
 * Builds EditConferenceViewModel from an ApiService and a UserRepository. get resolves both
 * providers and passes the results to newInstance, which calls the constructor. create only wraps
 * the providers, so nothing is resolved until get runs.
 */
package org.caltevex.mygram.ui.conference;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.UserRepository;

public final class EditConferenceViewModel_Factory implements Factory<EditConferenceViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public EditConferenceViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public EditConferenceViewModel get() {
    // Returns a new view model on every call, reading the providers in the same order as the
    // constructor's parameters.
    return newInstance(apiServiceProvider.get(), userRepositoryProvider.get());
  }

  public static EditConferenceViewModel_Factory create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new EditConferenceViewModel_Factory(apiServiceProvider, userRepositoryProvider);
  }

  /**
   * Usable without Dagger, for example with dependencies built by hand.
   */
  public static EditConferenceViewModel newInstance(ApiService apiService,
      UserRepository userRepository) {
    return new EditConferenceViewModel(apiService, userRepository);
  }
}
