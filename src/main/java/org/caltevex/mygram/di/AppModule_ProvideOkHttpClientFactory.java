package org.caltevex.mygram.di;

import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

/**
 * Dagger factory for AppModule.provideOkHttpClient: the component calls its static provide method.
 */
public final class AppModule_ProvideOkHttpClientFactory {
  private AppModule_ProvideOkHttpClientFactory() {
  }

  public static OkHttpClient provideOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient());
  }
}
