package org.caltevex.mygram.di;

import android.content.Context;
import dagger.internal.Preconditions;
import org.caltevex.mygram.utils.NetworkMonitor;

/**
 * Dagger factory for AppModule.provideNetworkMonitor: the component calls its static provide method.
 */
public final class AppModule_ProvideNetworkMonitorFactory {
  private AppModule_ProvideNetworkMonitorFactory() {
  }

  public static NetworkMonitor provideNetworkMonitor(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNetworkMonitor(context));
  }
}
