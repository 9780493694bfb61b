/*
 * Builds RetryMessageWorker instances from the runtime context and WorkerParameters supplied by
 * the caller, plus a MessageDao drawn from an injected provider.
 */
package org.caltevex.mygram.service.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.db.dao.MessageDao;

public final class RetryMessageWorker_Factory {
  private final Provider<MessageDao> messageDaoProvider;

  public RetryMessageWorker_Factory(Provider<MessageDao> messageDaoProvider) {
    this.messageDaoProvider = messageDaoProvider;
  }

  public RetryMessageWorker get(Context appContext, WorkerParameters workerParams) {
    // The DAO is fetched once per worker, so the MessageDao binding alone decides whether workers
    // share one DAO instance.
    return newInstance(appContext, workerParams, messageDaoProvider.get());
  }

  public static RetryMessageWorker_Factory create(Provider<MessageDao> messageDaoProvider) {
    return new RetryMessageWorker_Factory(messageDaoProvider);
  }

  public static RetryMessageWorker newInstance(Context appContext, WorkerParameters workerParams,
      MessageDao messageDao) {
    // Static path for callers that already hold a DAO; it skips the provider entirely.
    return new RetryMessageWorker(appContext, workerParams, messageDao);
  }
}
