/*
 * Declares one method that a component exposes to inject a PermissionsRequestFragment.
 */
package org.caltevex.mygram.ui.onboarding;

public interface PermissionsRequestFragment_GeneratedInjector {
  void injectPermissionsRequestFragment(PermissionsRequestFragment permissionsRequestFragment);
}
