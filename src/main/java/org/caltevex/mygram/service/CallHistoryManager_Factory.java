/*
 * Produces CallHistoryManager objects from a UserRepository and a ChatService, each read from its
 * provider whenever get is called. Unlike most factories here, it takes no Context. The
 * constructor, create and newInstance all keep the order UserRepository then ChatService, matching
 * the CallHistoryManager constructor.
 */
package org.caltevex.mygram.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.UserRepository;

public final class CallHistoryManager_Factory implements Factory<CallHistoryManager> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatService> chatServiceProvider;

  public CallHistoryManager_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatService> chatServiceProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatServiceProvider = chatServiceProvider;
  }

  @Override
  public CallHistoryManager get() {
    return newInstance(userRepositoryProvider.get(), chatServiceProvider.get());
  }

  public static CallHistoryManager_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<ChatService> chatServiceProvider) {
    return new CallHistoryManager_Factory(userRepositoryProvider, chatServiceProvider);
  }

  public static CallHistoryManager newInstance(UserRepository userRepository,
      ChatService chatService) {
    return new CallHistoryManager(userRepository, chatService);
  }
}
