/*
 * Dagger factory that builds a `ManagedConfigurationManager` from nine providers covering context,
 * repositories, DAOs, key storage, crypto, the signed API and push tokens. The providers are
 * stored unresolved; `get` resolves each one at call time and hands the results to `newInstance`,
 * so every `get` constructs a new manager, while whether its dependencies are shared depends on
 * how each provider is scoped. `create` wraps a set of providers, and `newInstance` builds a
 * manager directly from ready instances.
 */
package org.caltevex.mygram.data.mdm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao;
import org.caltevex.mygram.data.local.db.dao.ServerDao;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.service.PushTokenManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ManagedConfigurationManager_Factory implements Factory<ManagedConfigurationManager> {
  // Providers are kept rather than their values so nothing is resolved until `get` runs.
  private final Provider<Context> contextProvider;

  private final Provider<ManagedConfigurationRepository> repositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<KeychainManager> keychainProvider;

  private final Provider<CryptoManager> cryptoProvider;

  private final Provider<ServerDao> serversProvider;

  private final Provider<ManagedPolicyDao> policyDaoProvider;

  private final Provider<SignedApiService> apiProvider;

  private final Provider<PushTokenManager> pushProvider;

  public ManagedConfigurationManager_Factory(Provider<Context> contextProvider,
      Provider<ManagedConfigurationRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<KeychainManager> keychainProvider,
      Provider<CryptoManager> cryptoProvider, Provider<ServerDao> serversProvider,
      Provider<ManagedPolicyDao> policyDaoProvider, Provider<SignedApiService> apiProvider,
      Provider<PushTokenManager> pushProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.keychainProvider = keychainProvider;
    this.cryptoProvider = cryptoProvider;
    this.serversProvider = serversProvider;
    this.policyDaoProvider = policyDaoProvider;
    this.apiProvider = apiProvider;
    this.pushProvider = pushProvider;
  }

  @Override
  public ManagedConfigurationManager get() {
    // Calls each provider exactly once per invocation, in the same order as the manager's
    // constructor parameters.
    return newInstance(contextProvider.get(), repositoryProvider.get(), userRepositoryProvider.get(), keychainProvider.get(), cryptoProvider.get(), serversProvider.get(), policyDaoProvider.get(), apiProvider.get(), pushProvider.get());
  }

  public static ManagedConfigurationManager_Factory create(Provider<Context> contextProvider,
      Provider<ManagedConfigurationRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<KeychainManager> keychainProvider,
      Provider<CryptoManager> cryptoProvider, Provider<ServerDao> serversProvider,
      Provider<ManagedPolicyDao> policyDaoProvider, Provider<SignedApiService> apiProvider,
      Provider<PushTokenManager> pushProvider) {
    // Only stores the providers; no dependency is resolved here.
    return new ManagedConfigurationManager_Factory(contextProvider, repositoryProvider, userRepositoryProvider, keychainProvider, cryptoProvider, serversProvider, policyDaoProvider, apiProvider, pushProvider);
  }

  public static ManagedConfigurationManager newInstance(Context context,
      ManagedConfigurationRepository repository, UserRepository userRepository,
      KeychainManager keychain, CryptoManager crypto, ServerDao servers,
      ManagedPolicyDao policyDao, SignedApiService api, PushTokenManager push) {
    // Argument order must match the manager's constructor, since each position is passed straight
    // through.
    return new ManagedConfigurationManager(context, repository, userRepository, keychain, crypto, servers, policyDao, api, push);
  }
}
