/*
 * Declares the hook through which the component injects dependencies into a BackupFragment.
 */
package org.caltevex.mygram.ui.backup;

public interface BackupFragment_GeneratedInjector {
  void injectBackupFragment(BackupFragment backupFragment);
}
