/*
 * Injects a CallActivityManager into a ParallelCallDialogFragment. The single provider is read
 * when injectMembers runs, and the value is written through a static setter that other code can
 * also call directly with its own manager.
 */
package org.caltevex.mygram.ui.call;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ParallelCallDialogFragment_MembersInjector implements MembersInjector<ParallelCallDialogFragment> {
  private final Provider<CallActivityManager> callActivityManagerProvider;

  public ParallelCallDialogFragment_MembersInjector(
      Provider<CallActivityManager> callActivityManagerProvider) {
    this.callActivityManagerProvider = callActivityManagerProvider;
  }

  public static MembersInjector<ParallelCallDialogFragment> create(
      Provider<CallActivityManager> callActivityManagerProvider) {
    return new ParallelCallDialogFragment_MembersInjector(callActivityManagerProvider);
  }

  @Override
  public void injectMembers(ParallelCallDialogFragment instance) {
    // Each injection calls get again, so injecting the same fragment twice replaces the field with
    // whatever the provider returns the second time.
    injectCallActivityManager(instance, callActivityManagerProvider.get());
  }

  public static void injectCallActivityManager(ParallelCallDialogFragment instance,
      CallActivityManager callActivityManager) {
    instance.callActivityManager = callActivityManager;
  }
}
