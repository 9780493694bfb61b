/*
 * Fills the ten dependency fields of MyGramApplication from providers supplied when the injector
 * is created. The constructor and create only store the providers, and nothing is resolved until
 * injectMembers runs. That method calls each provider once and writes the result through the
 * matching static inject method. The static methods can also set a single field on its own.
 */
package org.caltevex.mygram;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.BackgroundTaskManager;
import org.caltevex.mygram.service.BadgeManager;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.PushTokenManager;
import org.caltevex.mygram.utils.NetworkMonitor;

public final class MyGramApplication_MembersInjector implements MembersInjector<MyGramApplication> {
  /**
   * One provider per field, held unresolved so that no dependency is built before injectMembers
   * runs.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<BadgeManager> badgeManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<BackgroundTaskManager> backgroundTaskManagerProvider;

  private final Provider<ManagedConfigurationManager> managedConfigurationProvider;

  /**
   * Stores the providers exactly as given, with no checks. A null provider only surfaces as a
   * NullPointerException once injectMembers reaches it.
   */
  public MyGramApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<BadgeManager> badgeManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<BackgroundTaskManager> backgroundTaskManagerProvider,
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.badgeManagerProvider = badgeManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.backgroundTaskManagerProvider = backgroundTaskManagerProvider;
    this.managedConfigurationProvider = managedConfigurationProvider;
  }

  /**
   * Used in place of the constructor, returning the same object typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<MyGramApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider, Provider<BadgeManager> badgeManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<BackgroundTaskManager> backgroundTaskManagerProvider,
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    return new MyGramApplication_MembersInjector(workerFactoryProvider, pushTokenManagerProvider, callCoordinatorProvider, userRepositoryProvider, keychainManagerProvider, cryptoManagerProvider, badgeManagerProvider, networkMonitorProvider, backgroundTaskManagerProvider, managedConfigurationProvider);
  }

  /**
   * Resolves and assigns in a fixed order, from workerFactory first to managedConfiguration last.
   * Each get() is followed immediately by its assignment, so if a provider throws, the fields
   * before it are already set and those after it keep their old values. Calling this twice calls
   * every provider again, and whether that yields new objects depends on how each binding is
   * scoped.
   */
  @Override
  public void injectMembers(MyGramApplication instance) {
    // First get() of the sequence. A null instance still triggers this provider call before the
    // assignment throws.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectPushTokenManager(instance, pushTokenManagerProvider.get());
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectBadgeManager(instance, badgeManagerProvider.get());
    injectNetworkMonitor(instance, networkMonitorProvider.get());
    injectBackgroundTaskManager(instance, backgroundTaskManagerProvider.get());
    injectManagedConfiguration(instance, managedConfigurationProvider.get());
  }

  /**
   * Writes the field directly, so each target field in MyGramApplication must stay visible to this
   * package; making one private would stop these methods compiling.
   */
  public static void injectWorkerFactory(MyGramApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectPushTokenManager(MyGramApplication instance,
      PushTokenManager pushTokenManager) {
    instance.pushTokenManager = pushTokenManager;
  }

  public static void injectCallCoordinator(MyGramApplication instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(MyGramApplication instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectKeychainManager(MyGramApplication instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectCryptoManager(MyGramApplication instance,
      CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  /**
   * Same pattern as the other setters: plain assignment, replacing any earlier value without
   * touching it.
   */
  public static void injectBadgeManager(MyGramApplication instance, BadgeManager badgeManager) {
    instance.badgeManager = badgeManager;
  }

  public static void injectNetworkMonitor(MyGramApplication instance,
      NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void injectBackgroundTaskManager(MyGramApplication instance,
      BackgroundTaskManager backgroundTaskManager) {
    instance.backgroundTaskManager = backgroundTaskManager;
  }

  /**
   * Last step of injectMembers. When it returns there, all ten fields hold values obtained in that
   * call.
   */
  public static void injectManagedConfiguration(MyGramApplication instance,
      ManagedConfigurationManager managedConfiguration) {
    instance.managedConfiguration = managedConfiguration;
  }
}
