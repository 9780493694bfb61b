package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao;

/**
 * Dagger factory for AppModule.provideContactServerConfigDao: the component calls its static provide method.
 */
public final class AppModule_ProvideContactServerConfigDaoFactory {
  private AppModule_ProvideContactServerConfigDaoFactory() {
  }

  public static ContactServerConfigDao provideContactServerConfigDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideContactServerConfigDao(database));
  }
}
