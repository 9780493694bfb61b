/*
 * Fills the managedConfiguration field of a ServerSettingsFragment from a provider of
 * ManagedConfigurationManager. injectMembers() reads the provider on each call and delegates to
 * the static injectManagedConfiguration(). Until injection runs, the field keeps whatever value
 * the fragment gave it.
 */
package org.caltevex.mygram.ui.server;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.mdm.ManagedConfigurationManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServerSettingsFragment_MembersInjector implements MembersInjector<ServerSettingsFragment> {
  private final Provider<ManagedConfigurationManager> managedConfigurationProvider;

  public ServerSettingsFragment_MembersInjector(
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    this.managedConfigurationProvider = managedConfigurationProvider;
  }

  public static MembersInjector<ServerSettingsFragment> create(
      Provider<ManagedConfigurationManager> managedConfigurationProvider) {
    return new ServerSettingsFragment_MembersInjector(managedConfigurationProvider);
  }

  // Asks the provider on every call, so injecting twice may assign a different manager, depending
  // on the provider's binding.
  @Override
  public void injectMembers(ServerSettingsFragment instance) {
    injectManagedConfiguration(instance, managedConfigurationProvider.get());
  }

  // Writes straight to the fragment's field, so that field must stay visible to this package.
  public static void injectManagedConfiguration(ServerSettingsFragment instance,
      ManagedConfigurationManager managedConfiguration) {
    instance.managedConfiguration = managedConfiguration;
  }
}
