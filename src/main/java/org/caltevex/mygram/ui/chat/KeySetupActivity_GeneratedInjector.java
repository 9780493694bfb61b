/*
 * Declares one method that injects the fields of a given KeySetupActivity.
 */
package org.caltevex.mygram.ui.chat;

public interface KeySetupActivity_GeneratedInjector {
  void injectKeySetupActivity(KeySetupActivity keySetupActivity);
}
