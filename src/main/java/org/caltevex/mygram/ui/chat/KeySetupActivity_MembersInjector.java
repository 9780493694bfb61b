/*
 * Fills five fields of an existing KeySetupActivity after the object exists. Providers are stored
 * at construction and queried only inside injectMembers. injectMembers passes each value to a
 * static helper that assigns the activity's field directly, so those fields need package
 * visibility and cannot be final.
 */
package org.caltevex.mygram.ui.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.ChatKeyRepository;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.ChatService;

public final class KeySetupActivity_MembersInjector implements MembersInjector<KeySetupActivity> {
  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ChatKeyRepository> chatKeyRepositoryProvider;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  /**
   * Stores the five providers without calling any of them.
   */
  public KeySetupActivity_MembersInjector(Provider<KeychainManager> keychainManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    this.keychainManagerProvider = keychainManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.chatKeyRepositoryProvider = chatKeyRepositoryProvider;
    this.chatServiceProvider = chatServiceProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
  }

  /**
   * Does the same as the constructor, but returns the MembersInjector type so callers see only
   * injectMembers.
   */
  public static MembersInjector<KeySetupActivity> create(
      Provider<KeychainManager> keychainManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ChatKeyRepository> chatKeyRepositoryProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<CryptoManager> cryptoManagerProvider) {
    return new KeySetupActivity_MembersInjector(keychainManagerProvider, userRepositoryProvider, chatKeyRepositoryProvider, chatServiceProvider, cryptoManagerProvider);
  }

  /**
   * Every call queries all five providers again, so repeated injection replaces each field with
   * the providers' current result.
   */
  @Override
  public void injectMembers(KeySetupActivity instance) {
    // Assignment runs top to bottom. A provider that throws leaves the earlier fields set and the
    // later ones untouched.
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectChatKeyRepository(instance, chatKeyRepositoryProvider.get());
    injectChatService(instance, chatServiceProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
  }

  /**
   * The static helpers assign without null checks and can set one field on their own, for example
   * only keychainManager.
   */
  public static void injectKeychainManager(KeySetupActivity instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectUserRepository(KeySetupActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectChatKeyRepository(KeySetupActivity instance,
      ChatKeyRepository chatKeyRepository) {
    instance.chatKeyRepository = chatKeyRepository;
  }

  public static void injectChatService(KeySetupActivity instance, ChatService chatService) {
    instance.chatService = chatService;
  }

  public static void injectCryptoManager(KeySetupActivity instance, CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }
}
