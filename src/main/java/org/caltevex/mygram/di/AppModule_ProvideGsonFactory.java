package org.caltevex.mygram.di;

import com.google.gson.Gson;
import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule.provideGson: the component calls its static provide method.
 */
public final class AppModule_ProvideGsonFactory {
  private AppModule_ProvideGsonFactory() {
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGson());
  }
}
