/*
 * Declares the single hook through which a component injects fields into
 * ContactServerPriorityFragment.
 */
package org.caltevex.mygram.ui.contacts;

public interface ContactServerPriorityFragment_GeneratedInjector {
  void injectContactServerPriorityFragment(
      ContactServerPriorityFragment contactServerPriorityFragment);
}
