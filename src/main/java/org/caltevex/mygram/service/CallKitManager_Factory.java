/*
 * Creates CallKitManager objects that need only a Context. get reads the Context provider on each
 * call, and newInstance calls the constructor with it. CallCoordinator_Factory takes a provider of
 * this same type.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CallKitManager_Factory implements Factory<CallKitManager> {
  private final Provider<Context> contextProvider;

  public CallKitManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CallKitManager get() {
    return newInstance(contextProvider.get());
  }

  public static CallKitManager_Factory create(Provider<Context> contextProvider) {
    return new CallKitManager_Factory(contextProvider);
  }

  public static CallKitManager newInstance(Context context) {
    return new CallKitManager(context);
  }
}
