package org.caltevex.mygram.di;

import android.content.Context;
import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule.provideContext: the component calls its static provide method.
 */
public final class AppModule_ProvideContextFactory {
  private AppModule_ProvideContextFactory() {
  }

  public static Context provideContext(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideContext(context));
  }
}
