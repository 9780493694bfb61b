/*
 * Gives an IncomingCallActivity its CallCoordinator and PermissionsManager. The providers are
 * stored at construction. injectMembers resolves the coordinator first and the permissions manager
 * second, and a static setter assigns each field directly. The activity therefore has both
 * dependencies only after injection finishes, and each setter can also be used alone.
 */
package org.caltevex.mygram.ui.call;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.PermissionsManager;

public final class IncomingCallActivity_MembersInjector implements MembersInjector<IncomingCallActivity> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<PermissionsManager> permissionsManagerProvider;

  public IncomingCallActivity_MembersInjector(Provider<CallCoordinator> callCoordinatorProvider,
      Provider<PermissionsManager> permissionsManagerProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.permissionsManagerProvider = permissionsManagerProvider;
  }

  public static MembersInjector<IncomingCallActivity> create(
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<PermissionsManager> permissionsManagerProvider) {
    return new IncomingCallActivity_MembersInjector(callCoordinatorProvider, permissionsManagerProvider);
  }

  @Override
  public void injectMembers(IncomingCallActivity instance) {
    // If this first get throws, permissionsManager is never assigned, because the second call is
    // not reached.
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectPermissionsManager(instance, permissionsManagerProvider.get());
  }

  public static void injectCallCoordinator(IncomingCallActivity instance,
      CallCoordinator callCoordinator) {
    // Assigns the field directly, so the field cannot be private.
    instance.callCoordinator = callCoordinator;
  }

  public static void injectPermissionsManager(IncomingCallActivity instance,
      PermissionsManager permissionsManager) {
    instance.permissionsManager = permissionsManager;
  }
}
