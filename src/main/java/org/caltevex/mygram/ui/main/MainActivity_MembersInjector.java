/*
 * Fills nine injected fields of an existing MainActivity from Dagger providers. The constructor or
 * create stores one provider per dependency. injectMembers then calls get on each provider and
 * writes the result through a matching static setter. Those setters can also be called on their
 * own to set a single field. Fields are written in a fixed order, push token manager first and
 * managed configuration last.
 */
package org.caltevex.mygram.ui.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.PermissionsManager;
import org.caltevex.mygram.service.PushTokenManager;
import org.caltevex.mygram.ui.call.CallActivityManager;
import org.caltevex.mygram.ui.chat.VoiceMessagePlayer;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each field holds one provider per injected activity field. All are final and are set only in
   * the constructor.
   */
  private final Provider<PushTokenManager> pushTokenManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CallActivityManager> callActivityManagerProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<VoiceMessagePlayer> voiceMessagePlayerProvider;

  /**
   * This provider supplies the activity field named managedConfiguration, whose type is
   * ManagedConfigurationManager.
   */
  private final Provider<ManagedConfigurationManager> managedConfigurationProvider;

  /**
   * Parameters are stored positionally, in the same order create forwards them. Every parameter
   * has a distinct type, so passing them in the wrong order fails to compile rather than wiring
   * the wrong dependency.
   */
  public MainActivity_MembersInjector(
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<VoiceMessagePlayer> voiceMessagePlayerProvider,
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    this.pushTokenManagerProvider = pushTokenManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.callActivityManagerProvider = callActivityManagerProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.voiceMessagePlayerProvider = voiceMessagePlayerProvider;
    this.managedConfigurationProvider = managedConfigurationProvider;
  }

  /**
   * This static factory is equivalent to the constructor. It returns the instance typed as
   * MembersInjector<MainActivity>.
   */
  public static MembersInjector<MainActivity> create(
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CallActivityManager> callActivityManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<SignedApiService> signedApiServiceProvider,
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<VoiceMessagePlayer> voiceMessagePlayerProvider,
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    return new MainActivity_MembersInjector(pushTokenManagerProvider, userRepositoryProvider, keychainManagerProvider, callActivityManagerProvider, callCoordinatorProvider, signedApiServiceProvider, permissionsManagerProvider, voiceMessagePlayerProvider, managedConfigurationProvider);
  }

  /**
   * All nine provider gets run during this call, one after another. If one provider throws, the
   * fields set before it stay written, and the fields after it stay at whatever value they held.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // The push token manager is requested and assigned first. Changing this line order changes
    // which dependencies get created first.
    injectPushTokenManager(instance, pushTokenManagerProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectCallActivityManager(instance, callActivityManagerProvider.get());
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectSignedApiService(instance, signedApiServiceProvider.get());
    injectPermissionsManager(instance, permissionsManagerProvider.get());
    injectVoiceMessagePlayer(instance, voiceMessagePlayerProvider.get());
    // The managed configuration is assigned last, so it is the field skipped whenever any earlier
    // provider fails.
    injectManagedConfiguration(instance, managedConfigurationProvider.get());
  }

  public static void injectPushTokenManager(MainActivity instance,
      PushTokenManager pushTokenManager) {
    // This is a direct assignment with no null check, so passing null leaves the field null. The
    // same holds for every setter below.
    instance.pushTokenManager = pushTokenManager;
  }

  public static void injectUserRepository(MainActivity instance, UserRepository userRepository) {
    // The field must be visible within this package for this write to compile. The same applies to
    // all the activity fields set here.
    instance.userRepository = userRepository;
  }

  public static void injectKeychainManager(MainActivity instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectCallActivityManager(MainActivity instance,
      CallActivityManager callActivityManager) {
    instance.callActivityManager = callActivityManager;
  }

  public static void injectCallCoordinator(MainActivity instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectSignedApiService(MainActivity instance,
      SignedApiService signedApiService) {
    instance.signedApiService = signedApiService;
  }

  public static void injectPermissionsManager(MainActivity instance,
      PermissionsManager permissionsManager) {
    instance.permissionsManager = permissionsManager;
  }

  public static void injectVoiceMessagePlayer(MainActivity instance,
      VoiceMessagePlayer voiceMessagePlayer) {
    instance.voiceMessagePlayer = voiceMessagePlayer;
  }

  public static void injectManagedConfiguration(MainActivity instance,
      ManagedConfigurationManager managedConfiguration) {
    // Writes the ManagedConfigurationManager into the activity field named managedConfiguration,
    // which is not named after its type.
    instance.managedConfiguration = managedConfiguration;
  }
}
