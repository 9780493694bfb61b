/*
 * Declares the hook through which the component injects dependencies into a RestoreFragment.
 */
package org.caltevex.mygram.ui.backup;

public interface RestoreFragment_GeneratedInjector {
  void injectRestoreFragment(RestoreFragment restoreFragment);
}
