/*
 * Declares the single hook through which a component injects fields into ConferenceChatActivity.
 */
package org.caltevex.mygram.ui.conference;

public interface ConferenceChatActivity_GeneratedInjector {
  void injectConferenceChatActivity(ConferenceChatActivity conferenceChatActivity);
}
