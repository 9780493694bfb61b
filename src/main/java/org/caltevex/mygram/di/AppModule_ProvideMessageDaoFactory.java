package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.MessageDao;

/**
 * Dagger factory for AppModule.provideMessageDao: the component calls its static provide method.
 */
public final class AppModule_ProvideMessageDaoFactory {
  private AppModule_ProvideMessageDaoFactory() {
  }

  public static MessageDao provideMessageDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMessageDao(database));
  }
}
