/*
 * Implements the RetryMessageWorker assisted factory by passing each create call on to a
 * RetryMessageWorker_Factory. That factory combines the caller's context and worker parameters
 * with a MessageDao taken from its provider. The two static methods each wrap one new
 * implementation in an InstanceFactory, so the graph hands out that same object every time it is
 * asked.
 */
package org.caltevex.mygram.service.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RetryMessageWorker_AssistedFactory_Impl implements RetryMessageWorker_AssistedFactory {
  private final RetryMessageWorker_Factory delegateFactory;

  RetryMessageWorker_AssistedFactory_Impl(RetryMessageWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RetryMessageWorker create(Context appContext, WorkerParameters workerParams) {
    // Builds a new worker on every call; the delegate reads its DAO provider at this moment, not
    // at construction.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<RetryMessageWorker_AssistedFactory> create(
      RetryMessageWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RetryMessageWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RetryMessageWorker_AssistedFactory> createFactoryProvider(
      RetryMessageWorker_Factory delegateFactory) {
    // Same result as create, typed for Dagger's own Provider interface instead of the javax one.
    return InstanceFactory.create(new RetryMessageWorker_AssistedFactory_Impl(delegateFactory));
  }
}
