package org.caltevex.mygram.di;

import android.content.Context;
import dagger.internal.Preconditions;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager;

/**
 * Dagger factory for AppModule.provideAppDatabase: the component calls its static provide method.
 */
public final class AppModule_ProvideAppDatabaseFactory {
  private AppModule_ProvideAppDatabaseFactory() {
  }

  public static AppDatabase provideAppDatabase(Context context, DatabaseEncryptionManager encryptionManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppDatabase(context, encryptionManager));
  }
}
