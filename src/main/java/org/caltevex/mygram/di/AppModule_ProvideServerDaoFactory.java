package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ServerDao;

/**
 * Dagger factory for AppModule.provideServerDao: the component calls its static provide method.
 */
public final class AppModule_ProvideServerDaoFactory {
  private AppModule_ProvideServerDaoFactory() {
  }

  public static ServerDao provideServerDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideServerDao(database));
  }
}
