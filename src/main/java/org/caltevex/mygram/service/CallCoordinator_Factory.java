/*
 * Assembles a CallCoordinator from twelve collaborators, the broadest set among these factories: a
 * remote API, user data, the LiveKit and CallKit call managers, crypto and keychain access, call
 * activity tracking, chat, permissions, toasts, a server fallback executor and the Context. The
 * constructor and create only store the providers, and nothing is resolved until get runs. get
 * reads every provider and forwards the values to newInstance in a fixed order.
 * LiveKitCallManager, CallKitManager and ChatService, three of these inputs, also have factories
 * of their own alongside this one.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.domain.ServerFallbackExecutor;
import org.caltevex.mygram.livekit.LiveKitCallManager;
import org.caltevex.mygram.ui.call.CallActivityManager;
import org.caltevex.mygram.ui.common.ToastManager;

public final class CallCoordinator_Factory implements Factory<CallCoordinator> {
  /**
   * Each field keeps the provider handed to the constructor rather than a resolved value, so every
   * get call asks all twelve providers afresh.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<LiveKitCallManager> liveKitCallManagerProvider;

  private final Provider<CallKitManager> callKitManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CallActivityManager> callActivityManagerProvider;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<ToastManager> toastManagerProvider;

  private final Provider<ServerFallbackExecutor> serverFallbackExecutorProvider;

  private final Provider<Context> contextProvider;

  /**
   * Parameter order here, in create and in newInstance must stay identical, with the Context last
   * after the ServerFallbackExecutor. All twelve types are distinct, so a reorder that is not
   * carried through shows up as a compile error rather than as swapped values.
   */
  public CallCoordinator_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<LiveKitCallManager> liveKitCallManagerProvider,
      Provider<CallKitManager> callKitManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<ToastManager> toastManagerProvider,
      Provider<ServerFallbackExecutor> serverFallbackExecutorProvider,
      Provider<Context> contextProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.liveKitCallManagerProvider = liveKitCallManagerProvider;
    this.callKitManagerProvider = callKitManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.callActivityManagerProvider = callActivityManagerProvider;
    this.chatServiceProvider = chatServiceProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.toastManagerProvider = toastManagerProvider;
    this.serverFallbackExecutorProvider = serverFallbackExecutorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CallCoordinator get() {
    // Providers are read left to right in Java's argument evaluation order, so if one of them
    // throws, the ones after it are never called and no CallCoordinator is built.
    return newInstance(apiServiceProvider.get(), userRepositoryProvider.get(), liveKitCallManagerProvider.get(), callKitManagerProvider.get(), cryptoManagerProvider.get(), keychainManagerProvider.get(), callActivityManagerProvider.get(), chatServiceProvider.get(), permissionsManagerProvider.get(), toastManagerProvider.get(), serverFallbackExecutorProvider.get(), contextProvider.get());
  }

  /**
   * Static counterpart of the constructor, returning a new factory that holds the same twelve
   * providers.
   */
  public static CallCoordinator_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<LiveKitCallManager> liveKitCallManagerProvider,
      Provider<CallKitManager> callKitManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<ToastManager> toastManagerProvider,
      Provider<ServerFallbackExecutor> serverFallbackExecutorProvider,
      Provider<Context> contextProvider) {
    return new CallCoordinator_Factory(apiServiceProvider, userRepositoryProvider, liveKitCallManagerProvider, callKitManagerProvider, cryptoManagerProvider, keychainManagerProvider, callActivityManagerProvider, chatServiceProvider, permissionsManagerProvider, toastManagerProvider, serverFallbackExecutorProvider, contextProvider);
  }

  /**
   * Builds a CallCoordinator straight from ready values without providers. get routes through
   * here, so both paths share one constructor call.
   */
  public static CallCoordinator newInstance(ApiService apiService, UserRepository userRepository,
      LiveKitCallManager liveKitCallManager, CallKitManager callKitManager,
      CryptoManager cryptoManager, KeychainManager keychainManager,
      CallActivityManager callActivityManager, ChatService chatService,
      PermissionsManager permissionsManager, ToastManager toastManager,
      ServerFallbackExecutor serverFallbackExecutor, Context context) {
    return new CallCoordinator(apiService, userRepository, liveKitCallManager, callKitManager, cryptoManager, keychainManager, callActivityManager, chatService, permissionsManager, toastManager, serverFallbackExecutor, context);
  }
}
