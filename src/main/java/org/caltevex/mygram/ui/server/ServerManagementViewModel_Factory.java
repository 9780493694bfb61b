/*
 * Creates ServerManagementViewModel instances from four providers: a Context, a ServerRepository,
 * a PushTokenManager and a SignedApiService. create() wraps the providers in a new factory. Each
 * get() takes one value from every provider and passes them to newInstance(), which calls the
 * constructor. The factory keeps no state besides the provider references.
 */
package org.caltevex.mygram.ui.server;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.ServerRepository;
import org.caltevex.mygram.service.PushTokenManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServerManagementViewModel_Factory implements Factory<ServerManagementViewModel> {
  // Each provider field is assigned once in the constructor and maps to one constructor parameter.
  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<PushTokenManager> pushTokenManagerProvider;

  private final Provider<SignedApiService> signedApiServiceProvider;

  public ServerManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    this.contextProvider = contextProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.pushTokenManagerProvider = pushTokenManagerProvider;
    this.signedApiServiceProvider = signedApiServiceProvider;
  }

  // Each call resolves the four providers anew and returns a fresh view model. The view model is
  // not cached, so two calls give two objects.
  @Override
  public ServerManagementViewModel get() {
    return newInstance(contextProvider.get(), serverRepositoryProvider.get(), pushTokenManagerProvider.get(), signedApiServiceProvider.get());
  }

  public static ServerManagementViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<PushTokenManager> pushTokenManagerProvider,
      Provider<SignedApiService> signedApiServiceProvider) {
    return new ServerManagementViewModel_Factory(contextProvider, serverRepositoryProvider, pushTokenManagerProvider, signedApiServiceProvider);
  }

  // Builds the view model directly from ready values, without any provider. The argument order
  // must match the ServerManagementViewModel constructor.
  public static ServerManagementViewModel newInstance(Context context,
      ServerRepository serverRepository, PushTokenManager pushTokenManager,
      SignedApiService signedApiService) {
    return new ServerManagementViewModel(context, serverRepository, pushTokenManager, signedApiService);
  }
}
