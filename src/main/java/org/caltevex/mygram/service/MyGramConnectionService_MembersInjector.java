/*
 * Fills the callCoordinator field on a MyGramConnectionService that already exists. injectMembers
 * fetches a CallCoordinator from the provider and passes it to the static helper, which assigns
 * the field. Constructing this injector resolves nothing.
 */
package org.caltevex.mygram.service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyGramConnectionService_MembersInjector implements MembersInjector<MyGramConnectionService> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  public MyGramConnectionService_MembersInjector(
      Provider<CallCoordinator> callCoordinatorProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
  }

  public static MembersInjector<MyGramConnectionService> create(
      Provider<CallCoordinator> callCoordinatorProvider) {
    return new MyGramConnectionService_MembersInjector(callCoordinatorProvider);
  }

  @Override
  public void injectMembers(MyGramConnectionService instance) {
    injectCallCoordinator(instance, callCoordinatorProvider.get());
  }

  /**
   * Direct field assignment with no null check; calling it again overwrites the earlier
   * coordinator.
   */
  public static void injectCallCoordinator(MyGramConnectionService instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }
}
