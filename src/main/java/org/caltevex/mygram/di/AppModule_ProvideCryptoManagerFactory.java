package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import org.caltevex.mygram.domain.CryptoManager;

/**
 * Dagger factory for AppModule.provideCryptoManager: the component calls its static provide method.
 */
public final class AppModule_ProvideCryptoManagerFactory {
  private AppModule_ProvideCryptoManagerFactory() {
  }

  public static CryptoManager provideCryptoManager() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCryptoManager());
  }
}
