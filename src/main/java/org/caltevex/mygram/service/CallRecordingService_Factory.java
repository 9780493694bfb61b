/*
 * Builds CallRecordingService objects from six inputs: a Context, keychain and crypto managers, a
 * FileService, a ToastManager and a MessageRepository. The factory holds only providers. get
 * resolves all six in declaration order and passes them to newInstance, which invokes the
 * CallRecordingService constructor. The same KeychainManager and CryptoManager types also feed
 * CallStateMachine, ChatService and CallCoordinator through their own factories.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.MessageRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.ui.common.ToastManager;

public final class CallRecordingService_Factory implements Factory<CallRecordingService> {
  /**
   * Providers are stored rather than their values, so building the factory triggers none of the
   * six dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<FileService> fileServiceProvider;

  private final Provider<ToastManager> toastManagerProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  /**
   * Argument order must match create and newInstance: Context, KeychainManager, CryptoManager,
   * FileService, ToastManager, MessageRepository.
   */
  public CallRecordingService_Factory(Provider<Context> contextProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<FileService> fileServiceProvider,
      Provider<ToastManager> toastManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.fileServiceProvider = fileServiceProvider;
    this.toastManagerProvider = toastManagerProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  @Override
  public CallRecordingService get() {
    // If any provider throws, the later ones in this argument list are never read, and the
    // exception reaches the caller of get.
    return newInstance(contextProvider.get(), keychainManagerProvider.get(), cryptoManagerProvider.get(), fileServiceProvider.get(), toastManagerProvider.get(), messageRepositoryProvider.get());
  }

  public static CallRecordingService_Factory create(Provider<Context> contextProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<FileService> fileServiceProvider,
      Provider<ToastManager> toastManagerProvider,
      Provider<MessageRepository> messageRepositoryProvider) {
    return new CallRecordingService_Factory(contextProvider, keychainManagerProvider, cryptoManagerProvider, fileServiceProvider, toastManagerProvider, messageRepositoryProvider);
  }

  public static CallRecordingService newInstance(Context context,
      KeychainManager keychainManager, CryptoManager cryptoManager, FileService fileService,
      ToastManager toastManager, MessageRepository messageRepository) {
    return new CallRecordingService(context, keychainManager, cryptoManager, fileService, toastManager, messageRepository);
  }
}
