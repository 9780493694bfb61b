/*
 * Fills the voiceRecorderService and eventBus fields of a ConferenceChatActivity that already
 * exists, because Android creates activities itself rather than through constructor injection.
 * injectMembers reads each provider once per call and writes the values through the static
 * setters, which other code can also call directly.
 */
package org.caltevex.mygram.ui.conference;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.service.EventBus;
import org.caltevex.mygram.service.VoiceRecorderService;

public final class ConferenceChatActivity_MembersInjector implements MembersInjector<ConferenceChatActivity> {
  private final Provider<VoiceRecorderService> voiceRecorderServiceProvider;

  private final Provider<EventBus> eventBusProvider;

  public ConferenceChatActivity_MembersInjector(
      Provider<VoiceRecorderService> voiceRecorderServiceProvider,
      Provider<EventBus> eventBusProvider) {
    this.voiceRecorderServiceProvider = voiceRecorderServiceProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public static MembersInjector<ConferenceChatActivity> create(
      Provider<VoiceRecorderService> voiceRecorderServiceProvider,
      Provider<EventBus> eventBusProvider) {
    return new ConferenceChatActivity_MembersInjector(voiceRecorderServiceProvider, eventBusProvider);
  }

  @Override
  public void injectMembers(ConferenceChatActivity instance) {
    // The voice recorder field is set before the event bus. Both providers are consulted on every
    // injection, so whether an instance is fresh or shared depends on its binding.
    injectVoiceRecorderService(instance, voiceRecorderServiceProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  public static void injectVoiceRecorderService(ConferenceChatActivity instance,
      VoiceRecorderService voiceRecorderService) {
    instance.voiceRecorderService = voiceRecorderService;
  }

  public static void injectEventBus(ConferenceChatActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
