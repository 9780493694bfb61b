package org.caltevex.mygram.data.repository;

import javax.inject.Provider;
import org.caltevex.mygram.data.remote.ApiService;

/**
 * Sets UserRepository's lazily resolved ApiService provider; the provider itself is stored, so
 * ApiService is built only on first use.
 */
public final class UserRepository_MembersInjector {
  private UserRepository_MembersInjector() {
  }

  public static void injectApiService(UserRepository instance, Provider<ApiService> apiService) {
    // Assigns the field directly, so apiService must stay non-private; it stays unset until this
    // runs.
    instance.apiService = apiService;
  }
}
