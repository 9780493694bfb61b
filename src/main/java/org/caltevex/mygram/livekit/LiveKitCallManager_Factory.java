/*
 * Builds LiveKitCallManager objects from a Context and a UserRepository held as providers. Each
 * get call reads both providers and passes the values to newInstance, which invokes the
 * constructor. CallCoordinator_Factory takes a provider of this same type.
 */
package org.caltevex.mygram.livekit;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;

public final class LiveKitCallManager_Factory implements Factory<LiveKitCallManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public LiveKitCallManager_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public LiveKitCallManager get() {
    // The Context is read before the UserRepository, and every call returns a new manager.
    return newInstance(contextProvider.get(), userRepositoryProvider.get());
  }

  public static LiveKitCallManager_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new LiveKitCallManager_Factory(contextProvider, userRepositoryProvider);
  }

  public static LiveKitCallManager newInstance(Context context, UserRepository userRepository) {
    return new LiveKitCallManager(context, userRepository);
  }
}
