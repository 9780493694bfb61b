/*
 * Dagger factory that creates a `ManagedConfigurationRepository` from an `AppDatabase` provider;
 * `get` resolves the database and builds a new repository on every call through `newInstance`.
 */
package org.caltevex.mygram.data.mdm;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.local.db.AppDatabase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ManagedConfigurationRepository_Factory implements Factory<ManagedConfigurationRepository> {
  private final Provider<AppDatabase> databaseProvider;

  public ManagedConfigurationRepository_Factory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ManagedConfigurationRepository get() {
    // Resolves the database at call time, so scoping of that provider decides whether repositories
    // share one database instance.
    return newInstance(databaseProvider.get());
  }

  public static ManagedConfigurationRepository_Factory create(
      Provider<AppDatabase> databaseProvider) {
    return new ManagedConfigurationRepository_Factory(databaseProvider);
  }

  public static ManagedConfigurationRepository newInstance(AppDatabase database) {
    return new ManagedConfigurationRepository(database);
  }
}
