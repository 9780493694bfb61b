/*
 * The one method through which a ProfileFragment instance receives its injected dependencies.
 */
package org.caltevex.mygram.ui.profile;

public interface ProfileFragment_GeneratedInjector {
  void injectProfileFragment(ProfileFragment profileFragment);
}
