/*
 * Declares one method that injects the fields of a given ContactChatActivity.
 */
package org.caltevex.mygram.ui.chat;

public interface ContactChatActivity_GeneratedInjector {
  void injectContactChatActivity(ContactChatActivity contactChatActivity);
}
