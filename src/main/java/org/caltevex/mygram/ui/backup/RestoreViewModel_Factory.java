/*
 * Creates RestoreViewModel instances, taking the BackupManager from an injected provider each time
 * get runs.
 */
package org.caltevex.mygram.ui.backup;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.caltevex.mygram.data.backup.BackupManager;

public final class RestoreViewModel_Factory implements Factory<RestoreViewModel> {
  private final Provider<BackupManager> backupManagerProvider;

  public RestoreViewModel_Factory(Provider<BackupManager> backupManagerProvider) {
    this.backupManagerProvider = backupManagerProvider;
  }

  @Override
  public RestoreViewModel get() {
    // Nothing is cached here: each get returns a new view model, and the BackupManager binding
    // decides whether the manager is shared.
    return newInstance(backupManagerProvider.get());
  }

  public static RestoreViewModel_Factory create(Provider<BackupManager> backupManagerProvider) {
    return new RestoreViewModel_Factory(backupManagerProvider);
  }

  public static RestoreViewModel newInstance(BackupManager backupManager) {
    // Static path for callers that already hold a BackupManager.
    return new RestoreViewModel(backupManager);
  }
}
