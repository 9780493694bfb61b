/*
 * Declares the single hook through which a component injects fields into ContactsListFragment.
 */
package org.caltevex.mygram.ui.contacts;

public interface ContactsListFragment_GeneratedInjector {
  void injectContactsListFragment(ContactsListFragment contactsListFragment);
}
