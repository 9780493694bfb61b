package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao;

/**
 * Dagger factory for AppModule.provideMediaAttachmentDao: the component calls its static provide method.
 */
public final class AppModule_ProvideMediaAttachmentDaoFactory {
  private AppModule_ProvideMediaAttachmentDaoFactory() {
  }

  public static MediaAttachmentDao provideMediaAttachmentDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaAttachmentDao(database));
  }
}
