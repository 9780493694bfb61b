/*
 * Declares one method that a component exposes to inject a MainActivity.
 */
package org.caltevex.mygram.ui.main;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
