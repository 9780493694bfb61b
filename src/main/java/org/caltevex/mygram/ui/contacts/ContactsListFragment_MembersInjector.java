/*
 * Injects five collaborators into a ContactsListFragment that the framework has already created:
 * the permissions manager, keychain manager, crypto manager, user preferences and call
 * coordinator. The injector keeps one provider per field. injectMembers reads each provider once
 * and passes the value to a matching static setter. Each setter writes the fragment's field
 * directly and can also be used alone, for example in tests.
 */
package org.caltevex.mygram.ui.contacts;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.PermissionsManager;

public final class ContactsListFragment_MembersInjector implements MembersInjector<ContactsListFragment> {
  /**
   * Each provider field is final and set only in the constructor, so one injector can serve many
   * fragments.
   */
  private final Provider<PermissionsManager> permissionsManagerProvider;

  private final Provider<KeychainManager> keychainManagerProvider;

  private final Provider<CryptoManager> cryptoManagerProvider;

  private final Provider<UserPreferences> userPreferencesProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  /**
   * The constructor takes the providers in the same order in which injectMembers later assigns
   * them.
   */
  public ContactsListFragment_MembersInjector(
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CallCoordinator> callCoordinatorProvider) {
    this.permissionsManagerProvider = permissionsManagerProvider;
    this.keychainManagerProvider = keychainManagerProvider;
    this.cryptoManagerProvider = cryptoManagerProvider;
    this.userPreferencesProvider = userPreferencesProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
  }

  /**
   * Does the same as the constructor but returns the MembersInjector interface type.
   */
  public static MembersInjector<ContactsListFragment> create(
      Provider<PermissionsManager> permissionsManagerProvider,
      Provider<KeychainManager> keychainManagerProvider,
      Provider<CryptoManager> cryptoManagerProvider,
      Provider<UserPreferences> userPreferencesProvider,
      Provider<CallCoordinator> callCoordinatorProvider) {
    return new ContactsListFragment_MembersInjector(permissionsManagerProvider, keychainManagerProvider, cryptoManagerProvider, userPreferencesProvider, callCoordinatorProvider);
  }

  @Override
  public void injectMembers(ContactsListFragment instance) {
    // Fields are set in a fixed order, permissions first and call coordinator last. If a provider
    // throws, the fields after it stay unset on this fragment.
    injectPermissionsManager(instance, permissionsManagerProvider.get());
    injectKeychainManager(instance, keychainManagerProvider.get());
    injectCryptoManager(instance, cryptoManagerProvider.get());
    injectUserPreferences(instance, userPreferencesProvider.get());
    injectCallCoordinator(instance, callCoordinatorProvider.get());
  }

  public static void injectPermissionsManager(ContactsListFragment instance,
      PermissionsManager permissionsManager) {
    // Overwrites any value already in the field, so calling injectMembers twice replaces all five.
    instance.permissionsManager = permissionsManager;
  }

  public static void injectKeychainManager(ContactsListFragment instance,
      KeychainManager keychainManager) {
    instance.keychainManager = keychainManager;
  }

  public static void injectCryptoManager(ContactsListFragment instance,
      CryptoManager cryptoManager) {
    instance.cryptoManager = cryptoManager;
  }

  public static void injectUserPreferences(ContactsListFragment instance,
      UserPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectCallCoordinator(ContactsListFragment instance,
      CallCoordinator callCoordinator) {
    // Writes straight to the field, so that field must be accessible from this package.
    instance.callCoordinator = callCoordinator;
  }
}
