package org.caltevex.mygram.ui.server;

/**
 * The one method through which a ServerSettingsFragment instance receives its injected
 * dependencies.
 */
public interface ServerSettingsFragment_GeneratedInjector {
  void injectServerSettingsFragment(ServerSettingsFragment serverSettingsFragment);
}
