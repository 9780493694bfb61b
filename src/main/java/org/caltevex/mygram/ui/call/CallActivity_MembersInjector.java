/*
 * Fills the seven dependency fields of a CallActivity after the activity object already exists.
 * The constructor, or create, stores one provider per dependency. injectMembers then calls get on
 * each provider in a fixed order and passes each result to a matching static setter that writes
 * the field directly. These fields get their values here, not through a constructor, so the
 * activity must not rely on them before injectMembers has run.
 */
package org.caltevex.mygram.ui.call;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.livekit.LiveKitCallManager;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.CallRecordingService;

public final class CallActivity_MembersInjector implements MembersInjector<CallActivity> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<LiveKitCallManager> liveKitCallManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<CallActivityManager> callActivityManagerProvider;

  private final Provider<CallRecordingService> callRecordingServiceProvider;

  /**
   * Only stores the providers; no dependency is created until injectMembers calls get.
   */
  public CallActivity_MembersInjector(Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<LiveKitCallManager> liveKitCallManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<CallRecordingService> callRecordingServiceProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.liveKitCallManagerProvider = liveKitCallManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.callActivityManagerProvider = callActivityManagerProvider;
    this.callRecordingServiceProvider = callRecordingServiceProvider;
  }

  /**
   * Returns the injector as a MembersInjector, so callers depend only on that interface and not on
   * this class.
   */
  public static MembersInjector<CallActivity> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<LiveKitCallManager> liveKitCallManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<CallRecordingService> callRecordingServiceProvider) {
    return new CallActivity_MembersInjector(callCoordinatorProvider, userRepositoryProvider, liveKitCallManagerProvider, keychainManagerProvider, cryptoManagerProvider, callActivityManagerProvider, callRecordingServiceProvider);
  }

  @Override
  public void injectMembers(CallActivity instance) {
    // Each get may build a new object or return a shared one, depending on that provider's
    // binding. If a get throws, the fields set before it keep their values and the later ones are
    // left unset, so the order matters for partial failure.
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectLiveKitCallManager(instance, liveKitCallManagerProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectCallActivityManager(instance, callActivityManagerProvider.get());
    injectCallRecordingService(instance, callRecordingServiceProvider.get());
  }

  public static void injectCallCoordinator(CallActivity instance, CallCoordinator callCoordinator) {
    // Assigns the field directly, so the field must be visible from this package, which means it
    // cannot be private.
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(CallActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectLiveKitCallManager(CallActivity instance,
      LiveKitCallManager liveKitCallManager) {
    instance.liveKitCallManager = liveKitCallManager;
  }

  public static void injectKeychainManager(CallActivity instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectCryptoManager(CallActivity instance, CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  public static void injectCallActivityManager(CallActivity instance,
      CallActivityManager callActivityManager) {
    // The same CallActivityManager binding also feeds ParallelCallDialogFragment, so the binding's
    // scope decides whether the two share one manager.
    instance.callActivityManager = callActivityManager;
  }

  public static void injectCallRecordingService(CallActivity instance,
      CallRecordingService callRecordingService) {
    // Each setter can be called alone, for example to put a test double into one field while
    // leaving the others as they are.
    instance.callRecordingService = callRecordingService;
  }
}
