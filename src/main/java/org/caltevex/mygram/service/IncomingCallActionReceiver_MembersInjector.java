/*
 * Sets the one callCoordinator field on a receiver object that already exists. injectMembers asks
 * the provider for a CallCoordinator and passes it to the static helper, which assigns the field.
 * A CallCoordinator is fetched on every injection, so whether receivers share one depends on the
 * binding scope.
 */
package org.caltevex.mygram.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IncomingCallActionReceiver_MembersInjector implements MembersInjector<IncomingCallActionReceiver> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  public IncomingCallActionReceiver_MembersInjector(
      Provider<CallCoordinator> callCoordinatorProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
  }

  public static MembersInjector<IncomingCallActionReceiver> create(
      Provider<CallCoordinator> callCoordinatorProvider) {
    return new IncomingCallActionReceiver_MembersInjector(callCoordinatorProvider);
  }

  @Override
  public void injectMembers(IncomingCallActionReceiver instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
  }

  /**
   * Assigns the field directly, with no null check, replacing any earlier value.
   */
  public static void injectCallCoordinator(IncomingCallActionReceiver instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }
}
