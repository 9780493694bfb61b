package org.caltevex.mygram;

/**
 * Injection hook for MyGramApplication.
 */
public interface MyGramApplication_GeneratedInjector {
  /**
   * Fills the injectable members of the given MyGramApplication.
   */
  void injectMyGramApplication(MyGramApplication myGramApplication);
}
