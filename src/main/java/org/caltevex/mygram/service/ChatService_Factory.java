/*
 * Assembles ChatService objects from ten inputs: a signed API client, keychain and crypto
 * managers, user preferences, a BadgeManager, repositories for messages, contacts and chat keys, a
 * server fallback executor and the Context. Because it stores only providers, the factory defers
 * all resolution to get, which reads each provider in turn and hands the values to newInstance. A
 * ChatService is in turn an input to CallCoordinator and CallHistoryManager. Its BadgeManager
 * input has a factory of its own here, so resolving a ChatService can set off construction further
 * down that chain.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.ChatKeyRepository;
import org.caltevex.mygram.data.repository.ContactRepository;
import org.caltevex.mygram.data.repository.MessageRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.domain.ServerFallbackExecutor;

public final class ChatService_Factory implements Factory<ChatService> {
  /**
   * Unlike CallCoordinator_Factory, which takes an ApiService, this factory takes a
   * SignedApiService for remote calls.
   */
  private final Provider<SignedApiService> signedApiServiceProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<BadgeManager> badgeManagerProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<ChatKeyRepository> chatKeyRepositoryProvider;

  private final Provider<ServerFallbackExecutor> serverFallbackExecutorProvider;

  private final Provider<Context> contextProvider;

  /**
   * All ten types are distinct, so a mismatch between this order and the ChatService constructor's
   * order fails to compile instead of swapping values. The Context stays last.
   */
  public ChatService_Factory(Provider<SignedApiService> signedApiServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<ServerFallbackExecutor> serverFallbackExecutorProvider,
      Provider<Context> contextProvider) {
    this.signedApiServiceProvider = signedApiServiceProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.badgeManagerProvider = badgeManagerProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.chatKeyRepositoryProvider = chatKeyRepositoryProvider;
    this.serverFallbackExecutorProvider = serverFallbackExecutorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatService get() {
    // Providers are called left to right as Java evaluates arguments. Each call creates a new
    // ChatService, while the BadgeManager and the other values it receives are whatever their
    // providers return.
    return newInstance(signedApiServiceProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get(), userPreferencesProvider.get(), badgeManagerProvider.get(), messageRepositoryProvider.get(), contactRepositoryProvider.get(), chatKeyRepositoryProvider.get(), serverFallbackExecutorProvider.get(), contextProvider.get());
  }

  /**
   * Returns a new factory each time, unlike ChatStateManager_Factory.create, which hands back one
   * shared instance.
   */
  public static ChatService_Factory create(Provider<SignedApiService> signedApiServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<ServerFallbackExecutor> serverFallbackExecutorProvider,
      Provider<Context> contextProvider) {
    return new ChatService_Factory(signedApiServiceProvider, keychainManagerProvider, cryptoManagerProvider, userPreferencesProvider, badgeManagerProvider, messageRepositoryProvider, contactRepositoryProvider, chatKeyRepositoryProvider, serverFallbackExecutorProvider, contextProvider);
  }

  /**
   * Lets callers that already hold all ten values build a ChatService without providers. get also
   * ends here.
   */
  public static ChatService newInstance(SignedApiService signedApiService,
      KeychainManager keychainManager, CryptoManager cryptoManager, UserPreferences userPreferences,
      BadgeManager badgeManager, MessageRepository messageRepository,
      ContactRepository contactRepository, ChatKeyRepository chatKeyRepository,
      ServerFallbackExecutor serverFallbackExecutor, Context context) {
    return new ChatService(signedApiService, keychainManager, cryptoManager, userPreferences, badgeManager, messageRepository, contactRepository, chatKeyRepository, serverFallbackExecutor, context);
  }
}
