/*
 * Declares one method that takes a ConferencesFragment so its injected fields can be filled.
 */
package org.caltevex.mygram.ui.callhistory;

public interface ConferencesFragment_GeneratedInjector {
  void injectConferencesFragment(ConferencesFragment conferencesFragment);
}
