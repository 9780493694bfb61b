/*
 * Creates a ConferencesViewModel from four providers: API service, user repository, server
 * repository and user preferences. get pulls one value from each in that order and passes them to
 * newInstance, which only calls the constructor. Each get therefore builds a new view model, while
 * the dependencies it receives are new or shared depending on how each provider is bound.
 */
package org.caltevex.mygram.ui.callhistory;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.ServerRepository;
import org.caltevex.mygram.data.repository.UserRepository;

public final class ConferencesViewModel_Factory implements Factory<ConferencesViewModel> {
  /**
   * All four providers are kept for the factory's lifetime and asked again on every get.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  public ConferencesViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  /**
   * Arguments are fetched left to right, so a failing provider stops the build before any later
   * provider is asked and before any view model exists.
   */
  @Override
  public ConferencesViewModel get() {
    return newInstance(apiServiceProvider.get(), userRepositoryProvider.get(), serverRepositoryProvider.get(), userPreferencesProvider.get());
  }

  public static ConferencesViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<UserPreferences> userPreferencesProvider) {
    return new ConferencesViewModel_Factory(apiServiceProvider, userRepositoryProvider, serverRepositoryProvider, userPreferencesProvider);
  }

  /**
   * Lets a view model be built from ready values without going through providers; the argument
   * order must match the constructor.
   */
  public static ConferencesViewModel newInstance(ApiService apiService,
      UserRepository userRepository, ServerRepository serverRepository,
      UserPreferences userPreferences) {
    return new ConferencesViewModel(apiService, userRepository, serverRepository, userPreferences);
  }
}
