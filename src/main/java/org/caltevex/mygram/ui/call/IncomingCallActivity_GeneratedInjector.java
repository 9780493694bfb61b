/*
 * Declares the hook through which the component injects dependencies into an IncomingCallActivity.
 */
package org.caltevex.mygram.ui.call;

public interface IncomingCallActivity_GeneratedInjector {
  void injectIncomingCallActivity(IncomingCallActivity incomingCallActivity);
}
