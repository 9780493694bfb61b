/*
 * Builds RetryUploadWorker instances from the runtime context and WorkerParameters supplied by the
 * caller, plus a MediaAttachmentDao drawn from an injected provider.
 */
package org.caltevex.mygram.service.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao;

public final class RetryUploadWorker_Factory {
  private final Provider<MediaAttachmentDao> mediaAttachmentDaoProvider;

  public RetryUploadWorker_Factory(Provider<MediaAttachmentDao> mediaAttachmentDaoProvider) {
    this.mediaAttachmentDaoProvider = mediaAttachmentDaoProvider;
  }

  public RetryUploadWorker get(Context appContext, WorkerParameters workerParams) {
    // The DAO is fetched once per worker, so the MediaAttachmentDao binding alone decides whether
    // workers share one DAO instance.
    return newInstance(appContext, workerParams, mediaAttachmentDaoProvider.get());
  }

  public static RetryUploadWorker_Factory create(
      Provider<MediaAttachmentDao> mediaAttachmentDaoProvider) {
    return new RetryUploadWorker_Factory(mediaAttachmentDaoProvider);
  }

  public static RetryUploadWorker newInstance(Context appContext, WorkerParameters workerParams,
      MediaAttachmentDao mediaAttachmentDao) {
    // Static path for callers that already hold a MediaAttachmentDao; it skips the provider
    // entirely.
    return new RetryUploadWorker(appContext, workerParams, mediaAttachmentDao);
  }
}
