/*
 * Declares the single method a component uses to inject an IncomingCallActionReceiver.
 */
package org.caltevex.mygram.service;

public interface IncomingCallActionReceiver_GeneratedInjector {
  void injectIncomingCallActionReceiver(
      IncomingCallActionReceiver incomingCallActionReceiver);
}
