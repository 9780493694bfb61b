/*
 * Declares the single method a component uses to inject a MyGramConnectionService.
 */
package org.caltevex.mygram.service;

public interface MyGramConnectionService_GeneratedInjector {
  void injectMyGramConnectionService(MyGramConnectionService myGramConnectionService);
}
