/*
 * Creates a UserRepository by passing fourteen already resolved dependencies straight to its
 * constructor, in the constructor's own order. Nothing is cached or checked here.
 */
package org.caltevex.mygram.data.repository;

import android.content.Context;
import com.google.gson.Gson;
import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao;
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao;
import org.caltevex.mygram.domain.ContactListUseCase;
import org.caltevex.mygram.domain.CryptoManager;

/**
 * Builds a UserRepository from already resolved instances; the component injects its members after.
 */
public final class UserRepository_Factory {
  /**
   * There are no instances: the class is used only through its static method.
   */
  private UserRepository_Factory() {
  }

  /**
   * ApiService is not among these arguments. It reaches the instance later through
   * UserRepository_MembersInjector.injectApiService, so it is not yet set while the constructor
   * runs.
   */
  public static UserRepository newInstance(UserPreferences userPreferences, Gson gson,
      Context context, CryptoManager cryptoManager, KeychainManager keychainManager,
      ContactRepository contactRepository, CallHistoryRepository callHistoryRepository,
      ChatKeyRepository chatKeyRepository, MessageRepository messageRepository,
      ServerRepository serverRepository, ContactListUseCase contactListUseCase,
      ContactServerConfigDao contactServerConfigDao, ManagedPolicyDao managedPolicyDao,
      AppDatabase database) {
    // Every argument goes through unchanged and in declaration order, and each call returns a new
    // repository.
    return new UserRepository(userPreferences, gson, context, cryptoManager, keychainManager, contactRepository, callHistoryRepository, chatKeyRepository, messageRepository, serverRepository, contactListUseCase, contactServerConfigDao, managedPolicyDao, database);
  }
}
