/*
 * Implements the RetryUploadWorker assisted factory by passing each create call on to a
 * RetryUploadWorker_Factory. That factory combines the caller's context and worker parameters with
 * a MediaAttachmentDao taken from its provider. The two static methods each wrap one new
 * implementation in an InstanceFactory, so the graph hands out that same object every time it is
 * asked.
 */
package org.caltevex.mygram.service.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RetryUploadWorker_AssistedFactory_Impl implements RetryUploadWorker_AssistedFactory {
  private final RetryUploadWorker_Factory delegateFactory;

  RetryUploadWorker_AssistedFactory_Impl(RetryUploadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RetryUploadWorker create(Context appContext, WorkerParameters workerParams) {
    // Builds a new worker on every call; the delegate reads its DAO provider at this moment, not
    // at construction.
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<RetryUploadWorker_AssistedFactory> create(
      RetryUploadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RetryUploadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RetryUploadWorker_AssistedFactory> createFactoryProvider(
      RetryUploadWorker_Factory delegateFactory) {
    // Same result as create, typed for Dagger's own Provider interface instead of the javax one.
    return InstanceFactory.create(new RetryUploadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
