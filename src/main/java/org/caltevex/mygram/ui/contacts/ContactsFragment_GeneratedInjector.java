/*
 * Declares the single hook through which a component injects fields into ContactsFragment.
 */
package org.caltevex.mygram.ui.contacts;

public interface ContactsFragment_GeneratedInjector {
  void injectContactsFragment(ContactsFragment contactsFragment);
}
