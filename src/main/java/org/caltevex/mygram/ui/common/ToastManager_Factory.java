/*
 * Builds ToastManager instances for Dagger: get() pulls the Application from the stored provider
 * and hands it to newInstance, which calls the ToastManager constructor directly.
 */
package org.caltevex.mygram.ui.common;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToastManager_Factory implements Factory<ToastManager> {
  private final Provider<Application> applicationProvider;

  public ToastManager_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ToastManager get() {
    // Each call constructs a fresh ToastManager, and nothing is cached here.
    return newInstance(applicationProvider.get());
  }

  public static ToastManager_Factory create(Provider<Application> applicationProvider) {
    return new ToastManager_Factory(applicationProvider);
  }

  public static ToastManager newInstance(Application application) {
    return new ToastManager(application);
  }
}
