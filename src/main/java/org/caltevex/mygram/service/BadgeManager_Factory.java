/*
 * Builds BadgeManager objects from a ContactDao and a Context, read from their providers each time
 * get runs. newInstance takes the two values directly, DAO first and Context second, the order the
 * BadgeManager constructor expects. A BadgeManager is one of the values that ChatService_Factory
 * passes to ChatService.
 */
package org.caltevex.mygram.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.db.dao.ContactDao;

public final class BadgeManager_Factory implements Factory<BadgeManager> {
  private final Provider<ContactDao> contactDaoProvider;

  private final Provider<Context> contextProvider;

  public BadgeManager_Factory(Provider<ContactDao> contactDaoProvider,
      Provider<Context> contextProvider) {
    this.contactDaoProvider = contactDaoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BadgeManager get() {
    return newInstance(contactDaoProvider.get(), contextProvider.get());
  }

  public static BadgeManager_Factory create(Provider<ContactDao> contactDaoProvider,
      Provider<Context> contextProvider) {
    return new BadgeManager_Factory(contactDaoProvider, contextProvider);
  }

  public static BadgeManager newInstance(ContactDao contactDao, Context context) {
    return new BadgeManager(contactDao, context);
  }
}
