/*
 * Declares one method that a component exposes to inject a SeedPhraseFragment.
 */
package org.caltevex.mygram.ui.onboarding;

public interface SeedPhraseFragment_GeneratedInjector {
  void injectSeedPhraseFragment(SeedPhraseFragment seedPhraseFragment);
}
