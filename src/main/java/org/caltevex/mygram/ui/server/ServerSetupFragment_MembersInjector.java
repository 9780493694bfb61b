/*
 * Sets the permissionsManager field of a ServerSetupFragment from a provider of
 * PermissionsManager. injectMembers() reads the provider and delegates to the static
 * injectPermissionsManager(). Until that runs, the field keeps whatever value the fragment gave
 * it.
 */
package org.caltevex.mygram.ui.server;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.service.PermissionsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServerSetupFragment_MembersInjector implements MembersInjector<ServerSetupFragment> {
  private final Provider<PermissionsManager> permissionsManagerProvider;

  public ServerSetupFragment_MembersInjector(
      Provider<PermissionsManager> permissionsManagerProvider) {
    this.permissionsManagerProvider = permissionsManagerProvider;
  }

  public static MembersInjector<ServerSetupFragment> create(
      Provider<PermissionsManager> permissionsManagerProvider) {
    return new ServerSetupFragment_MembersInjector(permissionsManagerProvider);
  }

  // Reads the provider on every call, so a second injection may assign a different manager,
  // depending on the binding.
  @Override
  public void injectMembers(ServerSetupFragment instance) {
    injectPermissionsManager(instance, permissionsManagerProvider.get());
  }

  // Assigns the field directly, so the fragment's permissionsManager must remain accessible from
  // this package.
  public static void injectPermissionsManager(ServerSetupFragment instance,
      PermissionsManager permissionsManager) {
    instance.permissionsManager = permissionsManager;
  }
}
