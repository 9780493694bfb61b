/*
 * Declares the single hook through which a component injects fields into EditConferenceActivity.
 */
package org.caltevex.mygram.ui.conference;

public interface EditConferenceActivity_GeneratedInjector {
  void injectEditConferenceActivity(EditConferenceActivity editConferenceActivity);
}
