/*
 * Declares one method that injects the fields of a given MediaViewerActivity.
 */
package org.caltevex.mygram.ui.chat;

public interface MediaViewerActivity_GeneratedInjector {
  void injectMediaViewerActivity(MediaViewerActivity mediaViewerActivity);
}
