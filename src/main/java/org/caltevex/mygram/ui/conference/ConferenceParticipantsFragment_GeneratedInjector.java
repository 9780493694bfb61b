/*
 * Declares the single hook through which a component injects fields into
 * ConferenceParticipantsFragment.
 */
package org.caltevex.mygram.ui.conference;

public interface ConferenceParticipantsFragment_GeneratedInjector {
  void injectConferenceParticipantsFragment(
      ConferenceParticipantsFragment conferenceParticipantsFragment);
}
