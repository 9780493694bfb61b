/*
 * Declares the hook through which the component injects dependencies into a CallActivity.
 */
package org.caltevex.mygram.ui.call;

public interface CallActivity_GeneratedInjector {
  void injectCallActivity(CallActivity callActivity);
}
