package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.CallHistoryDao;

/**
 * Dagger factory for AppModule.provideCallHistoryDao: the component calls its static provide method.
 */
public final class AppModule_ProvideCallHistoryDaoFactory {
  private AppModule_ProvideCallHistoryDaoFactory() {
  }

  public static CallHistoryDao provideCallHistoryDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCallHistoryDao(database));
  }
}
