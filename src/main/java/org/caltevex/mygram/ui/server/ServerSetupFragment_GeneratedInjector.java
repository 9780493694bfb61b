package org.caltevex.mygram.ui.server;

/**
 * The one method through which a ServerSetupFragment instance receives its injected dependencies.
 */
public interface ServerSetupFragment_GeneratedInjector {
  void injectServerSetupFragment(ServerSetupFragment serverSetupFragment);
}
