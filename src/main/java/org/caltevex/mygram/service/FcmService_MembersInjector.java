/*
 * Fills the injectable fields of an FcmService object that already exists, instead of constructing
 * one. It holds one Provider per dependency, thirteen in all. When injectMembers runs on an
 * instance, it asks each Provider for a value in a fixed order and passes that value to a static
 * helper, which assigns the matching field. The helpers can also be called on their own with a
 * ready-made dependency. Because they write straight to instance fields, those fields must be
 * visible within this package.
 */
package org.caltevex.mygram.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.db.dao.ServerDao;
import org.caltevex.mygram.data.repository.ChatKeyRepository;
import org.caltevex.mygram.data.repository.ContactRepository;
import org.caltevex.mygram.data.repository.MessageRepository;
import org.caltevex.mygram.domain.CryptoManager;

public final class FcmService_MembersInjector implements MembersInjector<FcmService> {
  /**
   * Providers are held instead of dependency objects, so nothing is created until injection.
   * Whether repeated get() calls return one shared object or a new one each time depends on how
   * the binding is scoped, not on this class.
   */
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  private final Provider<BadgeManager> badgeManagerProvider;

  private final Provider<ChatStateManager> chatStateManagerProvider;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<ChatKeyRepository> chatKeyRepositoryProvider;

  private final Provider<FileService> fileServiceProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<ServerDao> serverDaoProvider;

  /**
   * Only stores the providers and calls no get(), so building this injector has no side effects
   * and cannot fail on a missing dependency. Arguments are matched by position, so swapping two
   * providers of the same type would go unnoticed.
   */
  public FcmService_MembersInjector(Provider<CallCoordinator> callCoordinatorProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<ChatStateManager> chatStateManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<FileService> fileServiceProvider, Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider, Provider<EventBus> eventBusProvider,
      Provider<ServerDao> serverDaoProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
    this.badgeManagerProvider = badgeManagerProvider;
    this.chatStateManagerProvider = chatStateManagerProvider;
    this.chatServiceProvider = chatServiceProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.chatKeyRepositoryProvider = chatKeyRepositoryProvider;
    this.fileServiceProvider = fileServiceProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.eventBusProvider = eventBusProvider;
    this.serverDaoProvider = serverDaoProvider;
  }

  /**
   * Static entry point with the same parameter order as the constructor, letting a component build
   * the injector without calling new directly.
   */
  public static MembersInjector<FcmService> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<ChatStateManager> chatStateManagerProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<FileService> fileServiceProvider, Provider<CryptoManager> cryptoManagerProvider,
      Provider<KeychainManager> keychainManagerProvider, Provider<EventBus> eventBusProvider,
      Provider<ServerDao> serverDaoProvider) {
    return new FcmService_MembersInjector(callCoordinatorProvider, pushTokenManagerProvider, badgeManagerProvider, chatStateManagerProvider, chatServiceProvider, messageRepositoryProvider, contactRepositoryProvider, chatKeyRepositoryProvider, fileServiceProvider, cryptoManagerProvider, keychainManagerProvider, eventBusProvider, serverDaoProvider);
  }

  @Override
  public void injectMembers(FcmService instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectPushTokenManager(instance, pushTokenManagerProvider.get());
    injectBadgeManager(instance, badgeManagerProvider.get());
    injectChatStateManager(instance, chatStateManagerProvider.get());
    injectChatService(instance, chatServiceProvider.get());
    injectMessageRepository(instance, messageRepositoryProvider.get());
    injectContactRepository(instance, contactRepositoryProvider.get());
    injectChatKeyRepository(instance, chatKeyRepositoryProvider.get());
    injectFileService(instance, fileServiceProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
    injectServerDao(instance, serverDaoProvider.get());
  }

  /**
   * Plain assignment with no null check: a null argument leaves the field null, and a later call
   * replaces any earlier value.
   */
  public static void injectCallCoordinator(FcmService instance, CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectPushTokenManager(FcmService instance,
      PushTokenManager pushTokenManager) {
    instance.pushTokenManager = pushTokenManager;
  }

  public static void injectBadgeManager(FcmService instance, BadgeManager badgeManager) {
    instance.badgeManager = badgeManager;
  }

  public static void injectChatStateManager(FcmService instance,
      ChatStateManager chatStateManager) {
    instance.chatStateManager = chatStateManager;
  }

  public static void injectChatService(FcmService instance, ChatService chatService) {
    instance.chatService = chatService;
  }

  public static void injectMessageRepository(FcmService instance,
      MessageRepository messageRepository) {
    instance.messageRepository = messageRepository;
  }

  public static void injectContactRepository(FcmService instance,
      ContactRepository contactRepository) {
    instance.contactRepository = contactRepository;
  }

  public static void injectChatKeyRepository(FcmService instance,
      ChatKeyRepository chatKeyRepository) {
    instance.chatKeyRepository = chatKeyRepository;
  }

  public static void injectFileService(FcmService instance, FileService fileService) {
    instance.fileService = fileService;
  }

  public static void injectCryptoManager(FcmService instance, CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  public static void injectKeychainManager(FcmService instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectEventBus(FcmService instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * Last step of injectMembers, so serverDao is the final field to be set and is assigned only
   * after the other twelve succeed.
   */
  public static void injectServerDao(FcmService instance, ServerDao serverDao) {
    instance.serverDao = serverDao;
  }
}
