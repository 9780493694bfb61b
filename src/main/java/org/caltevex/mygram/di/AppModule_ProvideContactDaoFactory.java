package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ContactDao;

/**
 * Dagger factory for AppModule.provideContactDao: the component calls its static provide method.
 */
public final class AppModule_ProvideContactDaoFactory {
  private AppModule_ProvideContactDaoFactory() {
  }

  public static ContactDao provideContactDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideContactDao(database));
  }
}
