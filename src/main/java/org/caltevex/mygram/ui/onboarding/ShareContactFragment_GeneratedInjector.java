/*
 * Declares one method that a component exposes to inject a ShareContactFragment.
 */
package org.caltevex.mygram.ui.onboarding;

public interface ShareContactFragment_GeneratedInjector {
  void injectShareContactFragment(ShareContactFragment shareContactFragment);
}
