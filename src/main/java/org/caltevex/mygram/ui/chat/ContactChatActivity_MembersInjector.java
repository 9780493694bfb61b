/*
 * Fills seven fields of an existing ContactChatActivity after the activity object has been
 * created. The constructor or create stores one Provider per field. injectMembers then asks each
 * provider for a value and assigns it through a matching static helper. The helpers write the
 * activity's fields directly, so those fields must stay visible to this package and must not be
 * final.
 */
package org.caltevex.mygram.ui.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.caltevex.mygram.data.repository.ContactRepository;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.ChatStateManager;
import org.caltevex.mygram.service.EventBus;
import org.caltevex.mygram.service.VoiceRecorderService;

/**
 * Holds only final provider references, so one injector can be reused for many activity instances.
 */
public final class ContactChatActivity_MembersInjector implements MembersInjector<ContactChatActivity> {
  private final Provider<ChatStateManager> chatStateManagerProvider;

  private final Provider<CallCoordinator> callCoordinatorProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<VoiceRecorderService> voiceRecorderServiceProvider;

  private final Provider<VoiceMessagePlayer> voiceMessagePlayerProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * Providers are stored but not called here; values are fetched only when injectMembers runs.
   */
  public ContactChatActivity_MembersInjector(
      Provider<ChatStateManager> chatStateManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<VoiceRecorderService> voiceRecorderServiceProvider,
      Provider<VoiceMessagePlayer> voiceMessagePlayerProvider,
      Provider<EventBus> eventBusProvider) {
    this.chatStateManagerProvider = chatStateManagerProvider;
    this.callCoordinatorProvider = callCoordinatorProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.voiceRecorderServiceProvider = voiceRecorderServiceProvider;
    this.voiceMessagePlayerProvider = voiceMessagePlayerProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Returns the injector typed as the MembersInjector interface, so callers depend only on
   * injectMembers.
   */
  public static MembersInjector<ContactChatActivity> create(
      Provider<ChatStateManager> chatStateManagerProvider,
      Provider<CallCoordinator> callCoordinatorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<VoiceRecorderService> voiceRecorderServiceProvider,
      Provider<VoiceMessagePlayer> voiceMessagePlayerProvider,
      Provider<EventBus> eventBusProvider) {
    return new ContactChatActivity_MembersInjector(chatStateManagerProvider, callCoordinatorProvider, userRepositoryProvider, contactRepositoryProvider, voiceRecorderServiceProvider, voiceMessagePlayerProvider, eventBusProvider);
  }

  /**
   * Calling this again on the same activity overwrites all seven fields with whatever the
   * providers return at that moment.
   */
  @Override
  public void injectMembers(ContactChatActivity instance) {
    // Fields are set one at a time in this order. If a provider throws, the fields above are
    // already assigned and the ones below keep their previous values.
    injectChatStateManager(instance, chatStateManagerProvider.get());
    injectCallCoordinator(instance, callCoordinatorProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectContactRepository(instance, contactRepositoryProvider.get());
    injectVoiceRecorderService(instance, voiceRecorderServiceProvider.get());
    injectVoiceMessagePlayer(instance, voiceMessagePlayerProvider.get());
    injectEventBus(instance, eventBusProvider.get());
  }

  /**
   * Each static helper sets a single field with no null check, so it can also be used on its own,
   * and a null argument is stored as-is.
   */
  public static void injectChatStateManager(ContactChatActivity instance,
      ChatStateManager chatStateManager) {
    instance.chatStateManager = chatStateManager;
  }

  public static void injectCallCoordinator(ContactChatActivity instance,
      CallCoordinator callCoordinator) {
    instance.callCoordinator = callCoordinator;
  }

  public static void injectUserRepository(ContactChatActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectContactRepository(ContactChatActivity instance,
      ContactRepository contactRepository) {
    instance.contactRepository = contactRepository;
  }

  public static void injectVoiceRecorderService(ContactChatActivity instance,
      VoiceRecorderService voiceRecorderService) {
    instance.voiceRecorderService = voiceRecorderService;
  }

  public static void injectVoiceMessagePlayer(ContactChatActivity instance,
      VoiceMessagePlayer voiceMessagePlayer) {
    instance.voiceMessagePlayer = voiceMessagePlayer;
  }

  public static void injectEventBus(ContactChatActivity instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }
}
