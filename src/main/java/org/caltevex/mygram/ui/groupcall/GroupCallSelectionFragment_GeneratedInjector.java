/*
 * Declares one method that a component exposes to inject a GroupCallSelectionFragment.
 */
package org.caltevex.mygram.ui.groupcall;

public interface GroupCallSelectionFragment_GeneratedInjector {
  void injectGroupCallSelectionFragment(GroupCallSelectionFragment groupCallSelectionFragment);
}
