/*
 * Creates IncomingCallHandler objects by passing nine dependencies to its constructor. Nothing is
 * resolved when the factory is built. Each call to get() asks every provider for a value and
 * forwards all nine, by position, to newInstance, so each call yields a new handler. The API
 * client, user repository, call UI managers, chat service, permissions, state machine, call
 * history and context are all fixed for the handler's lifetime once construction returns.
 * newInstance lets callers that already hold the objects build a handler without providers.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.ui.call.CallActivityManager;

public final class IncomingCallHandler_Factory implements Factory<IncomingCallHandler> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<CallKitManager> callKitManagerProvider;

  private final Provider<CallActivityManager> callActivityManagerProvider;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<CallStateMachine> callStateMachineProvider;

  private final Provider<CallHistoryManager> callHistoryManagerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Stores the nine providers without calling them, so a dependency cycle or failing binding shows
   * up only when get() runs.
   */
  public IncomingCallHandler_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CallKitManager> callKitManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<CallStateMachine> callStateMachineProvider,
      Provider<CallHistoryManager> callHistoryManagerProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.callKitManagerProvider = callKitManagerProvider;
    this.callActivityManagerProvider = callActivityManagerProvider;
    this.chatServiceProvider = chatServiceProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.callStateMachineProvider = callStateMachineProvider;
    this.callHistoryManagerProvider = callHistoryManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public IncomingCallHandler get() {
    // Provider calls are evaluated left to right as the argument list is built. If one throws, the
    // handler is not created, and the values already fetched are dropped. The argument order must
    // match the IncomingCallHandler constructor, which ends with the Context.
    return newInstance(apiServiceProvider.get(), userRepositoryProvider.get(), callKitManagerProvider.get(), callActivityManagerProvider.get(), chatServiceProvider.get(), permissionsManagerProvider.get(), callStateMachineProvider.get(), callHistoryManagerProvider.get(), contextProvider.get());
  }

  /**
   * Same parameter order as the constructor. Two providers with the same type would be swapped
   * silently if mis-ordered, but every type here is distinct, so the compiler catches a swap.
   */
  public static IncomingCallHandler_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CallKitManager> callKitManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<CallStateMachine> callStateMachineProvider,
      Provider<CallHistoryManager> callHistoryManagerProvider,
      Provider<Context> contextProvider) {
    return new IncomingCallHandler_Factory(apiServiceProvider, userRepositoryProvider, callKitManagerProvider, callActivityManagerProvider, chatServiceProvider, permissionsManagerProvider, callStateMachineProvider, callHistoryManagerProvider, contextProvider);
  }

  /**
   * Plain constructor call with no caching, which get() relies on to produce a new handler each
   * time.
   */
  public static IncomingCallHandler newInstance(ApiService apiService,
      UserRepository userRepository, CallKitManager callKitManager,
      CallActivityManager callActivityManager, ChatService chatService,
      PermissionsManager permissionsManager, CallStateMachine callStateMachine,
      CallHistoryManager callHistoryManager, Context context) {
    return new IncomingCallHandler(apiService, userRepository, callKitManager, callActivityManager, chatService, permissionsManager, callStateMachine, callHistoryManager, context);
  }
}
