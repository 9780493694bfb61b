/*
 * Fills the callCoordinator field of an existing GroupCallSelectionFragment, following Dagger's
 * MembersInjector contract. The constructor or create stores one provider, and each injectMembers
 * call asks it for a value and writes that value into the fragment.
 */
package org.caltevex.mygram.ui.groupcall;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.service.CallCoordinator;

public final class GroupCallSelectionFragment_MembersInjector implements MembersInjector<GroupCallSelectionFragment> {
  private final Provider<CallCoordinator> callCoordinatorProvider;

  public GroupCallSelectionFragment_MembersInjector(
      Provider<CallCoordinator> callCoordinatorProvider) {
    this.callCoordinatorProvider = callCoordinatorProvider;
  }

  public static MembersInjector<GroupCallSelectionFragment> create(
      Provider<CallCoordinator> callCoordinatorProvider) {
    return new GroupCallSelectionFragment_MembersInjector(callCoordinatorProvider);
  }

  @Override
  public void injectMembers(GroupCallSelectionFragment instance) {
    // The provider is queried again on every call, so whether fragments share one CallCoordinator
    // depends on how that provider is scoped.
    injectCallCoordinator(instance, callCoordinatorProvider.get());
  }

  public static void injectCallCoordinator(GroupCallSelectionFragment instance,
      CallCoordinator callCoordinator) {
    // This is a plain field write with no null check, so the fragment's callCoordinator field must
    // be visible within this package.
    instance.callCoordinator = callCoordinator;
  }
}
