/*
 * Builds a CallActivityManager from a Context and a UserRepository, each read from its own
 * provider when get runs. The constructor and create only store the providers, so neither
 * dependency is resolved until an instance is first requested.
 */
package org.caltevex.mygram.ui.call;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;

public final class CallActivityManager_Factory implements Factory<CallActivityManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public CallActivityManager_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public CallActivityManager get() {
    // Reads both providers on every call, context first. This factory returns a new manager each
    // time; any caching must come from the binding that uses it.
    return newInstance(contextProvider.get(), userRepositoryProvider.get());
  }

  public static CallActivityManager_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new CallActivityManager_Factory(contextProvider, userRepositoryProvider);
  }

  public static CallActivityManager newInstance(Context context, UserRepository userRepository) {
    // Static entry for callers that already have both dependencies, such as a members injector
    // that resolved them itself.
    return new CallActivityManager(context, userRepository);
  }
}
