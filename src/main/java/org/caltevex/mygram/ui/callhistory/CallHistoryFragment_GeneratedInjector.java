/*
 * Declares one method that takes a CallHistoryFragment so its injected fields can be filled.
 */
package org.caltevex.mygram.ui.callhistory;

public interface CallHistoryFragment_GeneratedInjector {
  void injectCallHistoryFragment(CallHistoryFragment callHistoryFragment);
}
