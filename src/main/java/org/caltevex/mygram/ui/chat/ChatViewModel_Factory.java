/*
 * Builds ChatViewModel instances from nine dependencies, each held behind a Provider. The
 * constructor only stores the providers, so nothing is fetched until get() runs. get() pulls one
 * value from every provider and hands them, in constructor-parameter order, to newInstance, which
 * calls the ChatViewModel constructor. create is a static route to the same constructor, and code
 * that already holds the nine objects can call newInstance directly.
 */
package org.caltevex.mygram.ui.chat;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.repository.ChatKeyRepository;
import org.caltevex.mygram.data.repository.ContactRepository;
import org.caltevex.mygram.data.repository.MessageRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.BadgeManager;
import org.caltevex.mygram.service.ChatService;
import org.caltevex.mygram.service.FileService;

/**
 * Its only state is the nine final provider references, so one factory can serve any number of
 * get() calls.
 */
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatService> chatServiceProvider;

  private final Provider<FileService> fileServiceProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<BadgeManager> badgeManagerProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<ChatKeyRepository> chatKeyRepositoryProvider;

  /**
   * Stores each provider without calling it, so no dependency is resolved when the factory is
   * built.
   */
  public ChatViewModel_Factory(Provider<ChatService> chatServiceProvider,
      Provider<FileService> fileServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider) {
    this.chatServiceProvider = chatServiceProvider;
    this.fileServiceProvider = fileServiceProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.badgeManagerProvider = badgeManagerProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.chatKeyRepositoryProvider = chatKeyRepositoryProvider;
  }

  /**
   * Each call creates a new ChatViewModel. The providers, not this method, decide whether the nine
   * arguments are new objects or shared ones.
   */
  @Override
  public ChatViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried from chatService
    // through chatKeyRepository in that order. If one throws, the providers after it are not
    // called and no view model is built.
    return newInstance(chatServiceProvider.get(), fileServiceProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get(), userPreferencesProvider.get(), badgeManagerProvider.get(), messageRepositoryProvider.get(), contactRepositoryProvider.get(), chatKeyRepositoryProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatService> chatServiceProvider,
      Provider<FileService> fileServiceProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider) {
    return new ChatViewModel_Factory(chatServiceProvider, fileServiceProvider, keychainManagerProvider, cryptoManagerProvider, userPreferencesProvider, badgeManagerProvider, messageRepositoryProvider, contactRepositoryProvider, chatKeyRepositoryProvider);
  }

  /**
   * Passes its arguments straight through with no null checks, so a null dependency reaches the
   * ChatViewModel constructor unchanged.
   */
  public static ChatViewModel newInstance(ChatService chatService, FileService fileService,
      KeychainManager keychainManager, CryptoManager cryptoManager,
      UserPreferences userPreferences, BadgeManager badgeManager,
      MessageRepository messageRepository, ContactRepository contactRepository,
      ChatKeyRepository chatKeyRepository) {
    return new ChatViewModel(chatService, fileService, keychainManager, cryptoManager, userPreferences, badgeManager, messageRepository, contactRepository, chatKeyRepository);
  }
}
