package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao;

/**
 * Dagger factory for AppModule.provideContactAliasDao: the component calls its static provide method.
 */
public final class AppModule_ProvideContactAliasDaoFactory {
  private AppModule_ProvideContactAliasDaoFactory() {
  }

  public static ContactAliasDao provideContactAliasDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideContactAliasDao(database));
  }
}
