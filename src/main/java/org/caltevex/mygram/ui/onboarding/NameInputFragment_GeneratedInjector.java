/*
 * Declares one method that a component exposes to inject a NameInputFragment.
 */
package org.caltevex.mygram.ui.onboarding;

public interface NameInputFragment_GeneratedInjector {
  void injectNameInputFragment(NameInputFragment nameInputFragment);
}
