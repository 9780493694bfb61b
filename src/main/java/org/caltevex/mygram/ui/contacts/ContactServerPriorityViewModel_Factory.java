/*
 * Creates ContactServerPriorityViewModel from three DAOs and a SavedStateHandle. The factory holds
 * one provider per argument, and get resolves all four on each call. It forwards them to
 * newInstance, the only place the constructor is called, in the order config DAO, contact DAO,
 * server DAO, saved state.
 */
package org.caltevex.mygram.ui.contacts;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.db.dao.ContactDao;
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao;
import org.caltevex.mygram.data.local.db.dao.ServerDao;

public final class ContactServerPriorityViewModel_Factory implements Factory<ContactServerPriorityViewModel> {
  private final Provider<ContactServerConfigDao> contactServerConfigDaoProvider;

  private final Provider<ContactDao> contactDaoProvider;

  private final Provider<ServerDao> serverDaoProvider;

  /**
   * The SavedStateHandle comes from a provider, just like the DAOs. Each view model therefore
   * receives whatever handle the binding supplies at the moment get is called.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ContactServerPriorityViewModel_Factory(
      Provider<ContactServerConfigDao> contactServerConfigDaoProvider,
      Provider<ContactDao> contactDaoProvider, Provider<ServerDao> serverDaoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contactServerConfigDaoProvider = contactServerConfigDaoProvider;
    this.contactDaoProvider = contactDaoProvider;
    this.serverDaoProvider = serverDaoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ContactServerPriorityViewModel get() {
    // All four providers are read on every call, and each call produces a new view model.
    return newInstance(contactServerConfigDaoProvider.get(), contactDaoProvider.get(), serverDaoProvider.get(), savedStateHandleProvider.get());
  }

  public static ContactServerPriorityViewModel_Factory create(
      Provider<ContactServerConfigDao> contactServerConfigDaoProvider,
      Provider<ContactDao> contactDaoProvider, Provider<ServerDao> serverDaoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ContactServerPriorityViewModel_Factory(contactServerConfigDaoProvider, contactDaoProvider, serverDaoProvider, savedStateHandleProvider);
  }

  /**
   * Calls the constructor directly, for callers that already hold the four objects.
   */
  public static ContactServerPriorityViewModel newInstance(
      ContactServerConfigDao contactServerConfigDao, ContactDao contactDao, ServerDao serverDao,
      SavedStateHandle savedStateHandle) {
    return new ContactServerPriorityViewModel(contactServerConfigDao, contactDao, serverDao, savedStateHandle);
  }
}
