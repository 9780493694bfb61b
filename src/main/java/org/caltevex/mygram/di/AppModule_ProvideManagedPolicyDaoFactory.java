package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao;

/**
 * Dagger factory for AppModule.provideManagedPolicyDao: the component calls its static provide method.
 */
public final class AppModule_ProvideManagedPolicyDaoFactory {
  private AppModule_ProvideManagedPolicyDaoFactory() {
  }

  public static ManagedPolicyDao provideManagedPolicyDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideManagedPolicyDao(database));
  }
}
