/*
 * Supplies BackgroundTaskManager objects built from a single Context provider. get reads the
 * provider on every call and hands the Context to newInstance, which calls the constructor
 * directly. create and the public constructor are interchangeable ways to obtain the factory.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackgroundTaskManager_Factory implements Factory<BackgroundTaskManager> {
  private final Provider<Context> contextProvider;

  public BackgroundTaskManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BackgroundTaskManager get() {
    return newInstance(contextProvider.get());
  }

  public static BackgroundTaskManager_Factory create(Provider<Context> contextProvider) {
    return new BackgroundTaskManager_Factory(contextProvider);
  }

  public static BackgroundTaskManager newInstance(Context context) {
    return new BackgroundTaskManager(context);
  }
}
