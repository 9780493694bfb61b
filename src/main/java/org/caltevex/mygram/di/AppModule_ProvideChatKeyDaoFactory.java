package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ChatKeyDao;

/**
 * Dagger factory for AppModule.provideChatKeyDao: the component calls its static provide method.
 */
public final class AppModule_ProvideChatKeyDaoFactory {
  private AppModule_ProvideChatKeyDaoFactory() {
  }

  public static ChatKeyDao provideChatKeyDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideChatKeyDao(database));
  }
}
