/*
 * Declares one method that takes a CallsFragment so its injected fields can be filled.
 */
package org.caltevex.mygram.ui.callhistory;

public interface CallsFragment_GeneratedInjector {
  void injectCallsFragment(CallsFragment callsFragment);
}
