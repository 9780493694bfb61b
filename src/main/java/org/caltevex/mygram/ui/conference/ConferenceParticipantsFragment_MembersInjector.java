/*
 * Sets the apiService and userRepository fields on a ConferenceParticipantsFragment after the
 * framework has created it. injectMembers takes one value from each provider per call and assigns
 * it through a static setter, and those setters can also be called on their own.
 */
package org.caltevex.mygram.ui.conference;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.UserRepository;

public final class ConferenceParticipantsFragment_MembersInjector implements MembersInjector<ConferenceParticipantsFragment> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public ConferenceParticipantsFragment_MembersInjector(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<ConferenceParticipantsFragment> create(
      Provider<ApiService> apiServiceProvider, Provider<UserRepository> userRepositoryProvider) {
    return new ConferenceParticipantsFragment_MembersInjector(apiServiceProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(ConferenceParticipantsFragment instance) {
    // ApiService is assigned before UserRepository. Both are read from their providers on every
    // injection, so whether fragments share instances depends on the bindings.
    injectApiService(instance, apiServiceProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  public static void injectApiService(ConferenceParticipantsFragment instance,
      ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectUserRepository(ConferenceParticipantsFragment instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
