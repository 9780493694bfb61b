/*
 * Assembles the app's object graph for Hilt: a builder takes an ApplicationContextModule and
 * produces SingletonCImpl, whose lazy providers, nearly all of them cached, build repositories,
 * DAOs, services and managers on first request. Nested builders and component classes form a tree
 * of retained-activity, activity, fragment, view, view-with-fragment, view-model and service
 * components; each keeps references to its parents and reads shared objects back from
 * SingletonCImpl. Every SwitchingProvider maps an integer id to one construction recipe in a
 * switch, so a provider field, its id and its case must stay in step. Injection methods copy ready
 * objects into framework-created activities, fragments, services and the application, and maps
 * keyed by class-name strings tell Hilt which ViewModel and worker factories exist.
 */
package org.caltevex.mygram;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.caltevex.mygram.data.backup.BackupManager;
import org.caltevex.mygram.data.local.KeychainManager;
import org.caltevex.mygram.data.local.UserPreferences;
import org.caltevex.mygram.data.local.db.AppDatabase;
import org.caltevex.mygram.data.local.db.DatabaseEncryptionManager;
import org.caltevex.mygram.data.local.db.dao.CallHistoryDao;
import org.caltevex.mygram.data.local.db.dao.ChatKeyDao;
import org.caltevex.mygram.data.local.db.dao.ContactAliasDao;
import org.caltevex.mygram.data.local.db.dao.ContactDao;
import org.caltevex.mygram.data.local.db.dao.ContactServerConfigDao;
import org.caltevex.mygram.data.local.db.dao.ManagedPolicyDao;
import org.caltevex.mygram.data.local.db.dao.MediaAttachmentDao;
import org.caltevex.mygram.data.local.db.dao.MessageDao;
import org.caltevex.mygram.data.local.db.dao.ServerDao;
import org.caltevex.mygram.data.mdm.ManagedConfigurationManager;
import org.caltevex.mygram.data.mdm.ManagedConfigurationRepository;
import org.caltevex.mygram.data.remote.ApiService;
import org.caltevex.mygram.data.remote.SignedApiService;
import org.caltevex.mygram.data.repository.CallHistoryRepository;
import org.caltevex.mygram.data.repository.ChatKeyRepository;
import org.caltevex.mygram.data.repository.ConferenceChatRepository;
import org.caltevex.mygram.data.repository.ContactRepository;
import org.caltevex.mygram.data.repository.MessageRepository;
import org.caltevex.mygram.data.repository.ServerRepository;
import org.caltevex.mygram.data.repository.UserRepository;
import org.caltevex.mygram.data.repository.UserRepository_Factory;
import org.caltevex.mygram.data.repository.UserRepository_MembersInjector;
import org.caltevex.mygram.di.AppModule_ProvideAppDatabaseFactory;
import org.caltevex.mygram.di.AppModule_ProvideCallHistoryDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideChatKeyDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideContactAliasDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideContactDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideContactServerConfigDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideContextFactory;
import org.caltevex.mygram.di.AppModule_ProvideCryptoManagerFactory;
import org.caltevex.mygram.di.AppModule_ProvideGsonFactory;
import org.caltevex.mygram.di.AppModule_ProvideManagedPolicyDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideMediaAttachmentDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideMessageDaoFactory;
import org.caltevex.mygram.di.AppModule_ProvideNetworkMonitorFactory;
import org.caltevex.mygram.di.AppModule_ProvideOkHttpClientFactory;
import org.caltevex.mygram.di.AppModule_ProvideServerDaoFactory;
import org.caltevex.mygram.domain.ConferenceChatUseCase;
import org.caltevex.mygram.domain.ContactListUseCase;
import org.caltevex.mygram.domain.CryptoManager;
import org.caltevex.mygram.domain.ServerFallbackExecutor;
import org.caltevex.mygram.domain.ServerPriorityResolver;
import org.caltevex.mygram.livekit.LiveKitCallManager;
import org.caltevex.mygram.service.BackgroundTaskManager;
import org.caltevex.mygram.service.BadgeManager;
import org.caltevex.mygram.service.CallCoordinator;
import org.caltevex.mygram.service.CallKitManager;
import org.caltevex.mygram.service.CallRecordingService;
import org.caltevex.mygram.service.ChatService;
import org.caltevex.mygram.service.ChatStateManager;
import org.caltevex.mygram.service.EventBus;
import org.caltevex.mygram.service.FcmService;
import org.caltevex.mygram.service.FcmService_MembersInjector;
import org.caltevex.mygram.service.FileService;
import org.caltevex.mygram.service.IncomingCallActionReceiver;
import org.caltevex.mygram.service.IncomingCallActionReceiver_MembersInjector;
import org.caltevex.mygram.service.MyGramConnectionService;
import org.caltevex.mygram.service.MyGramConnectionService_MembersInjector;
import org.caltevex.mygram.service.PermissionsManager;
import org.caltevex.mygram.service.PushTokenManager;
import org.caltevex.mygram.service.VoiceRecorderService;
import org.caltevex.mygram.service.workers.RetryMessageWorker;
import org.caltevex.mygram.service.workers.RetryMessageWorker_AssistedFactory;
import org.caltevex.mygram.service.workers.RetryUploadWorker;
import org.caltevex.mygram.service.workers.RetryUploadWorker_AssistedFactory;
import org.caltevex.mygram.ui.backup.BackupFragment;
import org.caltevex.mygram.ui.backup.BackupViewModel;
import org.caltevex.mygram.ui.backup.BackupViewModel_HiltModules;
import org.caltevex.mygram.ui.backup.RestoreFragment;
import org.caltevex.mygram.ui.backup.RestoreViewModel;
import org.caltevex.mygram.ui.backup.RestoreViewModel_HiltModules;
import org.caltevex.mygram.ui.call.CallActivity;
import org.caltevex.mygram.ui.call.CallActivityManager;
import org.caltevex.mygram.ui.call.CallActivity_MembersInjector;
import org.caltevex.mygram.ui.call.IncomingCallActivity;
import org.caltevex.mygram.ui.call.IncomingCallActivity_MembersInjector;
import org.caltevex.mygram.ui.call.ParallelCallDialogFragment;
import org.caltevex.mygram.ui.call.ParallelCallDialogFragment_MembersInjector;
import org.caltevex.mygram.ui.callhistory.CallHistoryFragment;
import org.caltevex.mygram.ui.callhistory.CallHistoryFragment_MembersInjector;
import org.caltevex.mygram.ui.callhistory.CallHistoryViewModel;
import org.caltevex.mygram.ui.callhistory.CallHistoryViewModel_HiltModules;
import org.caltevex.mygram.ui.callhistory.CallsFragment;
import org.caltevex.mygram.ui.callhistory.CallsFragment_MembersInjector;
import org.caltevex.mygram.ui.callhistory.ConferencesFragment;
import org.caltevex.mygram.ui.callhistory.ConferencesFragment_MembersInjector;
import org.caltevex.mygram.ui.callhistory.ConferencesViewModel;
import org.caltevex.mygram.ui.callhistory.ConferencesViewModel_HiltModules;
import org.caltevex.mygram.ui.chat.ChatViewModel;
import org.caltevex.mygram.ui.chat.ChatViewModel_HiltModules;
import org.caltevex.mygram.ui.chat.ContactChatActivity;
import org.caltevex.mygram.ui.chat.ContactChatActivity_MembersInjector;
import org.caltevex.mygram.ui.chat.KeySetupActivity;
import org.caltevex.mygram.ui.chat.KeySetupActivity_MembersInjector;
import org.caltevex.mygram.ui.chat.MediaViewerActivity;
import org.caltevex.mygram.ui.chat.MediaViewerActivity_MembersInjector;
import org.caltevex.mygram.ui.chat.VoiceMessagePlayer;
import org.caltevex.mygram.ui.common.ToastManager;
import org.caltevex.mygram.ui.conference.ConferenceChatActivity;
import org.caltevex.mygram.ui.conference.ConferenceChatActivity_MembersInjector;
import org.caltevex.mygram.ui.conference.ConferenceChatViewModel;
import org.caltevex.mygram.ui.conference.ConferenceChatViewModel_HiltModules;
import org.caltevex.mygram.ui.conference.ConferenceParticipantsFragment;
import org.caltevex.mygram.ui.conference.ConferenceParticipantsFragment_MembersInjector;
import org.caltevex.mygram.ui.conference.EditConferenceActivity;
import org.caltevex.mygram.ui.conference.EditConferenceViewModel;
import org.caltevex.mygram.ui.conference.EditConferenceViewModel_HiltModules;
import org.caltevex.mygram.ui.contacts.ContactServerPriorityFragment;
import org.caltevex.mygram.ui.contacts.ContactServerPriorityViewModel;
import org.caltevex.mygram.ui.contacts.ContactServerPriorityViewModel_HiltModules;
import org.caltevex.mygram.ui.contacts.ContactsFragment;
import org.caltevex.mygram.ui.contacts.ContactsListFragment;
import org.caltevex.mygram.ui.contacts.ContactsListFragment_MembersInjector;
import org.caltevex.mygram.ui.contacts.ContactsViewModel;
import org.caltevex.mygram.ui.contacts.ContactsViewModel_HiltModules;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionFragment;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionFragment_MembersInjector;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionViewModel;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionViewModel_HiltModules;
import org.caltevex.mygram.ui.main.MainActivity;
import org.caltevex.mygram.ui.main.MainActivity_MembersInjector;
import org.caltevex.mygram.ui.onboarding.NameInputFragment;
import org.caltevex.mygram.ui.onboarding.NameInputViewModel;
import org.caltevex.mygram.ui.onboarding.NameInputViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.PermissionsRequestFragment;
import org.caltevex.mygram.ui.onboarding.PermissionsRequestViewModel;
import org.caltevex.mygram.ui.onboarding.PermissionsRequestViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.SeedPhraseFragment;
import org.caltevex.mygram.ui.onboarding.SeedPhraseViewModel;
import org.caltevex.mygram.ui.onboarding.SeedPhraseViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.ShareContactFragment;
import org.caltevex.mygram.ui.onboarding.ShareContactViewModel;
import org.caltevex.mygram.ui.onboarding.ShareContactViewModel_HiltModules;
import org.caltevex.mygram.ui.profile.ProfileFragment;
import org.caltevex.mygram.ui.profile.ProfileViewModel;
import org.caltevex.mygram.ui.profile.ProfileViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerManagementViewModel;
import org.caltevex.mygram.ui.server.ServerManagementViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerSettingsFragment;
import org.caltevex.mygram.ui.server.ServerSettingsFragment_MembersInjector;
import org.caltevex.mygram.ui.server.ServerSettingsViewModel;
import org.caltevex.mygram.ui.server.ServerSettingsViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerSetupFragment;
import org.caltevex.mygram.ui.server.ServerSetupFragment_MembersInjector;
import org.caltevex.mygram.ui.server.ServerSetupViewModel;
import org.caltevex.mygram.ui.server.ServerSetupViewModel_HiltModules;
import org.caltevex.mygram.utils.NetworkMonitor;

/**
 * Holds no state itself; the private constructor prevents instances, so builder() is the only way
 * in, and every component class below is private and reachable only through objects that the built
 * component hands out.
 */
public final class DaggerMyGramApplication_HiltComponents_SingletonC {
  private DaggerMyGramApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call; builders share nothing, so two builds produce two
   * unrelated graphs, each with its own cached singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module before building; calling build() without first calling
   * applicationContextModule(...) makes checkBuilderRequirement throw an IllegalStateException
   * instead of yielding a component with no context source.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * A null argument is rejected at once by checkNotNull with a NullPointerException; calling
     * this again replaces the earlier module, since only the last value is stored.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Each call creates a new SingletonCImpl, so objects cached inside one result are never shared
     * with another; callers see only the abstract SingletonC type.
     */
    public MyGramApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root of the tree and owner of every application-wide instance: the provider fields are
   * assigned once in initialize and then read by all child components, so an object such as
   * KeychainManager reached from an activity, a fragment or a service is the same cached object.
   */
  private static final class SingletonCImpl extends MyGramApplication_HiltComponents.SingletonC {
    /**
     * Read directly by many recipes to obtain a Context or the Application without caching; it is
     * assigned before initialize runs, so no recipe can see it unset.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference handed to every SwitchingProvider and child builder, so the static nested
     * classes reach these fields through an explicit reference rather than an enclosing instance.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Cached Context produced by AppModule from the module's context (id 2); recipes use either
     * this provider or ApplicationContextModule_ProvideContextFactory directly, and the direct
     * path is not cached here.
     */
    private Provider<Context> provideContextProvider;

    private Provider<ApiService> apiServiceProvider;

    private Provider<BackgroundTaskManager> backgroundTaskManagerProvider;

    private Provider<BackupManager> backupManagerProvider;

    private Provider<BadgeManager> badgeManagerProvider;

    private Provider<CallActivityManager> callActivityManagerProvider;

    private Provider<CallCoordinator> callCoordinatorProvider;

    private Provider<CallHistoryRepository> callHistoryRepositoryProvider;

    private Provider<CallKitManager> callKitManagerProvider;

    private Provider<CallRecordingService> callRecordingServiceProvider;

    private Provider<ChatKeyRepository> chatKeyRepositoryProvider;

    private Provider<ChatService> chatServiceProvider;

    private Provider<ChatStateManager> chatStateManagerProvider;

    private Provider<ConferenceChatRepository> conferenceChatRepositoryProvider;

    private Provider<ConferenceChatUseCase> conferenceChatUseCaseProvider;

    private Provider<ContactListUseCase> contactListUseCaseProvider;

    private Provider<ContactRepository> contactRepositoryProvider;

    private Provider<DatabaseEncryptionManager> databaseEncryptionManagerProvider;

    private Provider<EventBus> eventBusProvider;

    private Provider<FileService> fileServiceProvider;

    private Provider<KeychainManager> keychainManagerProvider;

    private Provider<LiveKitCallManager> liveKitCallManagerProvider;

    private Provider<ManagedConfigurationManager> managedConfigurationManagerProvider;

    private Provider<ManagedConfigurationRepository> managedConfigurationRepositoryProvider;

    private Provider<MessageRepository> messageRepositoryProvider;

    private Provider<PermissionsManager> permissionsManagerProvider;

    /**
     * The single AppDatabase, cached by DoubleCheck; every DAO helper below calls get() on it, so
     * the database object is created by whichever DAO or repository request comes first and is
     * reused afterwards.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<CryptoManager> provideCryptoManagerProvider;

    private Provider<Gson> provideGsonProvider;

    private Provider<NetworkMonitor> provideNetworkMonitorProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<PushTokenManager> pushTokenManagerProvider;

    /**
     * Wrapped with SingleCheck rather than DoubleCheck, so two threads racing on the first get()
     * may each build a factory; each factory only captures singletonCImpl, so whichever one is
     * kept creates workers the same way.
     */
    private Provider<RetryMessageWorker_AssistedFactory> retryMessageWorker_AssistedFactoryProvider;

    private Provider<RetryUploadWorker_AssistedFactory> retryUploadWorker_AssistedFactoryProvider;

    private Provider<ServerFallbackExecutor> serverFallbackExecutorProvider;

    private Provider<ServerPriorityResolver> serverPriorityResolverProvider;

    private Provider<ServerRepository> serverRepositoryProvider;

    private Provider<SignedApiService> signedApiServiceProvider;

    private Provider<ToastManager> toastManagerProvider;

    private Provider<UserPreferences> userPreferencesProvider;

    /**
     * Holds a DelegateFactory rather than a plain cached provider because UserRepository and
     * ApiService depend on each other; initialize shows the order this wiring needs.
     */
    private Provider<UserRepository> userRepositoryProvider;

    private Provider<VoiceMessagePlayer> voiceMessagePlayerProvider;

    private Provider<VoiceRecorderService> voiceRecorderServiceProvider;

    /**
     * Stores the module first and only then wires providers; nothing is constructed here because
     * every provider defers its work until its first get().
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Not cached: each call asks AppModule for a DAO from the cached AppDatabase, so the first
     * call anywhere also builds the database through id 7; this class keeps no DAO of its own
     * between calls.
     */
    private ContactDao contactDao() {
      return AppModule_ProvideContactDaoFactory.provideContactDao(provideAppDatabaseProvider.get());
    }

    private ContactAliasDao contactAliasDao() {
      return AppModule_ProvideContactAliasDaoFactory.provideContactAliasDao(provideAppDatabaseProvider.get());
    }

    /**
     * Same pattern as the other DAO helpers; CallHistoryRepository (id 9) is its only caller in
     * this component.
     */
    private CallHistoryDao callHistoryDao() {
      return AppModule_ProvideCallHistoryDaoFactory.provideCallHistoryDao(provideAppDatabaseProvider.get());
    }

    private ChatKeyDao chatKeyDao() {
      return AppModule_ProvideChatKeyDaoFactory.provideChatKeyDao(provideAppDatabaseProvider.get());
    }

    /**
     * Called by MessageRepository (id 11) and by each RetryMessageWorker the factory at id 17
     * creates, so a worker fetches its DAO when it is created rather than one captured when the
     * factory was made.
     */
    private MessageDao messageDao() {
      return AppModule_ProvideMessageDaoFactory.provideMessageDao(provideAppDatabaseProvider.get());
    }

    private MediaAttachmentDao mediaAttachmentDao() {
      return AppModule_ProvideMediaAttachmentDaoFactory.provideMediaAttachmentDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used by ServerRepository, ContactListUseCase, ServerPriorityResolver,
     * ManagedConfigurationManager, BackupManager, ContactServerPriorityViewModel and FcmService
     * injection; all of them go through the one cached AppDatabase.
     */
    private ServerDao serverDao() {
      return AppModule_ProvideServerDaoFactory.provideServerDao(provideAppDatabaseProvider.get());
    }

    /**
     * Feeds UserRepository (id 0), ServerRepository (id 12), ServerPriorityResolver (id 27) and
     * ContactServerPriorityViewModel, each getting its DAO at its own construction time.
     */
    private ContactServerConfigDao contactServerConfigDao() {
      return AppModule_ProvideContactServerConfigDaoFactory.provideContactServerConfigDao(provideAppDatabaseProvider.get());
    }

    /**
     * Shared by UserRepository (id 0), ManagedConfigurationManager (id 32) and BackupManager (id
     * 40).
     */
    private ManagedPolicyDao managedPolicyDao() {
      return AppModule_ProvideManagedPolicyDaoFactory.provideManagedPolicyDao(provideAppDatabaseProvider.get());
    }

    /**
     * Builds a map sized for two entries whose keys are the workers' fully qualified class names;
     * HiltWorkerFactory receives a worker class name from WorkManager and looks it up here, so
     * moving or renaming a worker class requires changing its key string too. The raw Provider
     * casts bridge the generic mismatch between each concrete assisted factory type and
     * WorkerAssistedFactory<? extends ListenableWorker>.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return MapBuilder.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(2).put("org.caltevex.mygram.service.workers.RetryMessageWorker", ((Provider) retryMessageWorker_AssistedFactoryProvider)).put("org.caltevex.mygram.service.workers.RetryUploadWorker", ((Provider) retryUploadWorker_AssistedFactoryProvider)).build();
    }

    /**
     * Creates a new map and a new HiltWorkerFactory on every call; in this class only
     * injectMyGramApplication2 calls it, once per injection of the application.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * Assigns every provider field without building anything, because each SwitchingProvider only
     * records its id. The ids do not follow line order, for example UserRepository is id 0 yet
     * wired near the end, because an id indexes a case in SwitchingProvider.get and says nothing
     * about when that object is built. Adding a binding means a new field, a new id here and a
     * matching case with the same type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck makes the wrapped SwitchingProvider build at most once, under a lock, and
      // return that same instance from every later get(); the first provideContextProvider.get()
      // runs case 2 and later calls skip the switch entirely.
      this.provideContextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(singletonCImpl, 2));
      this.userPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferences>(singletonCImpl, 1));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 3));
      this.provideCryptoManagerProvider = DoubleCheck.provider(new SwitchingProvider<CryptoManager>(singletonCImpl, 4));
      this.keychainManagerProvider = DoubleCheck.provider(new SwitchingProvider<KeychainManager>(singletonCImpl, 5));
      this.databaseEncryptionManagerProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseEncryptionManager>(singletonCImpl, 8));
      // If a recipe throws while building, DoubleCheck stores nothing, so the exception reaches
      // the caller and the next get() runs the recipe again.
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 7));
      this.contactRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ContactRepository>(singletonCImpl, 6));
      this.callHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CallHistoryRepository>(singletonCImpl, 9));
      this.chatKeyRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatKeyRepository>(singletonCImpl, 10));
      this.messageRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MessageRepository>(singletonCImpl, 11));
      this.serverRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ServerRepository>(singletonCImpl, 12));
      this.contactListUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ContactListUseCase>(singletonCImpl, 13));
      this.signedApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<SignedApiService>(singletonCImpl, 15));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 16));
      // Empty placeholder for the cycle in which ApiService's recipe (id 14) calls
      // userRepositoryProvider.get(); the field must already hold a provider object, and calling
      // get() on a DelegateFactory before setDelegate below throws an IllegalStateException.
      this.userRepositoryProvider = new DelegateFactory<UserRepository>();
      this.apiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 14));
      // Attaches the cached UserRepository recipe to the placeholder. The cycle ends because
      // injectUserRepository hands UserRepository the apiServiceProvider object itself rather than
      // an ApiService, so building UserRepository (id 0) never builds ApiService; whichever of the
      // two is requested first, UserRepository finishes without needing an ApiService instance.
      DelegateFactory.setDelegate(userRepositoryProvider, DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 0)));
      // SingleCheck caches its first result without locking, unlike the DoubleCheck wrappers
      // around it; the field note explains why a duplicate factory changes nothing.
      this.retryMessageWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<RetryMessageWorker_AssistedFactory>(singletonCImpl, 17));
      this.retryUploadWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<RetryUploadWorker_AssistedFactory>(singletonCImpl, 18));
      this.pushTokenManagerProvider = DoubleCheck.provider(new SwitchingProvider<PushTokenManager>(singletonCImpl, 19));
      this.liveKitCallManagerProvider = DoubleCheck.provider(new SwitchingProvider<LiveKitCallManager>(singletonCImpl, 21));
      this.callKitManagerProvider = DoubleCheck.provider(new SwitchingProvider<CallKitManager>(singletonCImpl, 22));
      this.callActivityManagerProvider = DoubleCheck.provider(new SwitchingProvider<CallActivityManager>(singletonCImpl, 23));
      this.badgeManagerProvider = DoubleCheck.provider(new SwitchingProvider<BadgeManager>(singletonCImpl, 25));
      // ServerPriorityResolver (id 27) is wired before ServerFallbackExecutor (id 26) and
      // ChatService (id 24), but only the field assignments have to precede a first get(); the
      // order of construction comes from each recipe calling its own dependencies.
      this.serverPriorityResolverProvider = DoubleCheck.provider(new SwitchingProvider<ServerPriorityResolver>(singletonCImpl, 27));
      this.serverFallbackExecutorProvider = DoubleCheck.provider(new SwitchingProvider<ServerFallbackExecutor>(singletonCImpl, 26));
      this.chatServiceProvider = DoubleCheck.provider(new SwitchingProvider<ChatService>(singletonCImpl, 24));
      this.permissionsManagerProvider = DoubleCheck.provider(new SwitchingProvider<PermissionsManager>(singletonCImpl, 28));
      this.toastManagerProvider = DoubleCheck.provider(new SwitchingProvider<ToastManager>(singletonCImpl, 29));
      // CallCoordinator's recipe pulls twelve arguments, including ApiService, ChatService,
      // LiveKitCallManager and ServerFallbackExecutor, so its first get() can construct a large
      // share of the whole graph in one call.
      this.callCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<CallCoordinator>(singletonCImpl, 20));
      this.provideNetworkMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkMonitor>(singletonCImpl, 30));
      this.backgroundTaskManagerProvider = DoubleCheck.provider(new SwitchingProvider<BackgroundTaskManager>(singletonCImpl, 31));
      this.managedConfigurationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ManagedConfigurationRepository>(singletonCImpl, 33));
      // ManagedConfigurationRepository (id 33) and ManagedConfigurationManager (id 32) are both
      // cached, so the manager injected into the application, MainActivity and
      // ServerSettingsFragment is one object.
      this.managedConfigurationManagerProvider = DoubleCheck.provider(new SwitchingProvider<ManagedConfigurationManager>(singletonCImpl, 32));
      this.fileServiceProvider = DoubleCheck.provider(new SwitchingProvider<FileService>(singletonCImpl, 35));
      // CallRecordingService (id 34) depends on FileService (id 35), assigned on the line above;
      // once more, only field assignment follows these lines, and construction happens on demand.
      this.callRecordingServiceProvider = DoubleCheck.provider(new SwitchingProvider<CallRecordingService>(singletonCImpl, 34));
      this.chatStateManagerProvider = DoubleCheck.provider(new SwitchingProvider<ChatStateManager>(singletonCImpl, 36));
      this.voiceRecorderServiceProvider = DoubleCheck.provider(new SwitchingProvider<VoiceRecorderService>(singletonCImpl, 37));
      this.voiceMessagePlayerProvider = DoubleCheck.provider(new SwitchingProvider<VoiceMessagePlayer>(singletonCImpl, 38));
      this.eventBusProvider = DoubleCheck.provider(new SwitchingProvider<EventBus>(singletonCImpl, 39));
      this.backupManagerProvider = DoubleCheck.provider(new SwitchingProvider<BackupManager>(singletonCImpl, 40));
      this.conferenceChatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ConferenceChatRepository>(singletonCImpl, 42));
      // ConferenceChatUseCase (id 41) builds ConferenceChatRepository (id 42) through the field
      // assigned just before, which in turn reaches UserRepository through the delegate set
      // earlier.
      this.conferenceChatUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ConferenceChatUseCase>(singletonCImpl, 41));
    }

    /**
     * Returns an empty set, so this component contributes no value for Hilt's fragment context
     * option and Hilt keeps its default handling.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Returns a new builder per call; each retained-activity component built from it caches its
     * own ActivityRetainedLifecycle while sharing this singleton's objects.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each service gets a fresh ServiceCImpl; that component adds no objects of its own, so
     * everything it injects comes from the singleton providers here.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Exposes the cached UserRepository to callers holding only the component type; the call
     * passes through the DelegateFactory, which the constructor has already connected by the time
     * this method can be reached.
     */
    @Override
    public UserRepository userRepository() {
      return userRepositoryProvider.get();
    }

    /**
     * Hilt calls this for the Application object; the actual member assignments happen in
     * injectMyGramApplication2.
     */
    @Override
    public void injectMyGramApplication(MyGramApplication myGramApplication) {
      injectMyGramApplication2(myGramApplication);
    }

    /**
     * Fills the receiver's CallCoordinator from the singleton cache, so the broadcast receiver,
     * the call activities and the connection service all act on one coordinator.
     */
    @Override
    public void injectIncomingCallActionReceiver(IncomingCallActionReceiver incomingCallActionReceiver) {
      injectIncomingCallActionReceiver2(incomingCallActionReceiver);
    }

    /**
     * Runs right after UserRepository_Factory.newInstance in case 0; passing the provider instead
     * of calling get() is what lets UserRepository and ApiService refer to each other without
     * endless recursion.
     */
    private UserRepository injectUserRepository(UserRepository instance) {
      UserRepository_MembersInjector.injectApiService(instance, apiServiceProvider);
      return instance;
    }

    /**
     * Sets ten members on the application in the listed order, and each get() may build its object
     * on the spot, so PushTokenManager, CallCoordinator and everything they depend on are
     * constructed here during application injection. The worker factory is a fresh
     * HiltWorkerFactory rather than a cached one.
     */
    private MyGramApplication injectMyGramApplication2(MyGramApplication instance) {
      MyGramApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      // Example of the cascade: PushTokenManager (id 19) needs ApiService (id 14), which needs
      // UserRepository through the delegate, which builds id 0 and with it the database chain ids
      // 7, 8 and 5; by the time this line returns all of those are cached.
      MyGramApplication_MembersInjector.injectPushTokenManager(instance, pushTokenManagerProvider.get());
      MyGramApplication_MembersInjector.injectCallCoordinator(instance, callCoordinatorProvider.get());
      MyGramApplication_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
      MyGramApplication_MembersInjector.injectKeychainManager(instance, keychainManagerProvider.get());
      MyGramApplication_MembersInjector.injectCryptoManager(instance, provideCryptoManagerProvider.get());
      MyGramApplication_MembersInjector.injectBadgeManager(instance, badgeManagerProvider.get());
      MyGramApplication_MembersInjector.injectNetworkMonitor(instance, provideNetworkMonitorProvider.get());
      MyGramApplication_MembersInjector.injectBackgroundTaskManager(instance, backgroundTaskManagerProvider.get());
      MyGramApplication_MembersInjector.injectManagedConfiguration(instance, managedConfigurationManagerProvider.get());
      return instance;
    }

    /**
     * Injects a single member; the coordinator is already cached if the application was injected
     * first, otherwise this get() builds it.
     */
    private IncomingCallActionReceiver injectIncomingCallActionReceiver2(
        IncomingCallActionReceiver instance) {
      IncomingCallActionReceiver_MembersInjector.injectCallCoordinator(instance, callCoordinatorProvider.get());
      return instance;
    }

    /**
     * One class stands in for every singleton recipe: the id chosen in initialize selects a case
     * in get(), and each case reads its dependencies from singletonCImpl's fields when get() runs,
     * not when the provider is made. Because those reads are late, a provider may be created
     * before the fields it needs are assigned, as long as no get() happens until initialize has
     * finished.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * An unknown id reaches default and throws an AssertionError carrying that id; the unchecked
       * cast to T holds only while each id is paired in initialize with a provider of the matching
       * type, for example id 7 with Provider<AppDatabase>.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // org.caltevex.mygram.data.repository.UserRepository 
          // Builds UserRepository from fourteen constructor arguments and then member-injects it.
          // A first call can cascade: UserPreferences (id 1) needs Context (id 2), and
          // ContactRepository (id 6) needs AppDatabase (id 7), which needs
          // DatabaseEncryptionManager (id 8), which needs KeychainManager (id 5) and through it
          // CryptoManager (id 4).
          return (T) singletonCImpl.injectUserRepository(UserRepository_Factory.newInstance(singletonCImpl.userPreferencesProvider.get(), singletonCImpl.provideGsonProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.contactRepositoryProvider.get(), singletonCImpl.callHistoryRepositoryProvider.get(), singletonCImpl.chatKeyRepositoryProvider.get(), singletonCImpl.messageRepositoryProvider.get(), singletonCImpl.serverRepositoryProvider.get(), singletonCImpl.contactListUseCaseProvider.get(), singletonCImpl.contactServerConfigDao(), singletonCImpl.managedPolicyDao(), singletonCImpl.provideAppDatabaseProvider.get()));

          case 1: // org.caltevex.mygram.data.local.UserPreferences 
          return (T) new UserPreferences(singletonCImpl.provideContextProvider.get());

          case 2: // android.content.Context 
          // Passes the module's context through AppModule's provider method and caches the result;
          // consumers of provideContextProvider receive AppModule's value, while recipes that call
          // ApplicationContextModule_ProvideContextFactory directly receive the module's own
          // context.
          return (T) AppModule_ProvideContextFactory.provideContext(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.google.gson.Gson 
          // Cached, so every repository, API and backup class shares the one Gson that AppModule
          // configures.
          return (T) AppModule_ProvideGsonFactory.provideGson();

          case 4: // org.caltevex.mygram.domain.CryptoManager 
          // Takes no arguments; the one CryptoManager is shared by keychain, signing, chat, call,
          // file and view-model code through its DoubleCheck wrapper.
          return (T) AppModule_ProvideCryptoManagerFactory.provideCryptoManager();

          case 5: // org.caltevex.mygram.data.local.KeychainManager 
          // Depends on the cached Context and CryptoManager, so both exist before the first
          // KeychainManager, and DatabaseEncryptionManager and SignedApiService reuse this same
          // keychain.
          return (T) new KeychainManager(singletonCImpl.provideContextProvider.get(), singletonCImpl.provideCryptoManagerProvider.get());

          case 6: // org.caltevex.mygram.data.repository.ContactRepository 
          // Both DAOs come from the same cached AppDatabase that is also passed in whole as the
          // last argument.
          return (T) new ContactRepository(singletonCImpl.contactDao(), singletonCImpl.contactAliasDao(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.provideAppDatabaseProvider.get());

          case 7: // org.caltevex.mygram.data.local.db.AppDatabase 
          // Uses the module's context directly together with DatabaseEncryptionManager, so the
          // keychain chain (ids 8, 5, 4) is built before the database object is returned.
          return (T) AppModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.databaseEncryptionManagerProvider.get());

          case 8: // org.caltevex.mygram.data.local.db.DatabaseEncryptionManager 
          return (T) new DatabaseEncryptionManager(singletonCImpl.keychainManagerProvider.get());

          case 9: // org.caltevex.mygram.data.repository.CallHistoryRepository 
          return (T) new CallHistoryRepository(singletonCImpl.callHistoryDao(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.provideGsonProvider.get());

          case 10: // org.caltevex.mygram.data.repository.ChatKeyRepository 
          return (T) new ChatKeyRepository(singletonCImpl.chatKeyDao(), singletonCImpl.keychainManagerProvider.get());

          case 11: // org.caltevex.mygram.data.repository.MessageRepository 
          // Needs only two DAOs, so building it touches nothing beyond the database chain.
          return (T) new MessageRepository(singletonCImpl.messageDao(), singletonCImpl.mediaAttachmentDao());

          case 12: // org.caltevex.mygram.data.repository.ServerRepository 
          // Receives two DAOs and the same cached AppDatabase, like ContactRepository.
          return (T) new ServerRepository(singletonCImpl.serverDao(), singletonCImpl.contactServerConfigDao(), singletonCImpl.provideAppDatabaseProvider.get());

          case 13: // org.caltevex.mygram.domain.ContactListUseCase 
          // Depends on DAOs only, not on the repositories, so it can be built without
          // ContactRepository existing.
          return (T) new ContactListUseCase(singletonCImpl.contactDao(), singletonCImpl.serverDao(), singletonCImpl.contactAliasDao());

          case 14: // org.caltevex.mygram.data.remote.ApiService 
          // The fourth argument closes the cycle with UserRepository: this get() goes through the
          // DelegateFactory, which initialize connects before any recipe can run.
          return (T) new ApiService(singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.userRepositoryProvider.get());

          case 15: // org.caltevex.mygram.data.remote.SignedApiService 
          // Depends only on the keychain and crypto objects, so it can be built without entering
          // the UserRepository and ApiService cycle.
          return (T) new SignedApiService(singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get());

          case 16: // okhttp3.OkHttpClient 
          // One client shared by ApiService, ConferenceChatRepository and ServerSettingsViewModel;
          // OkHttp clients own connection and thread pools, so one shared client reuses them
          // across those callers.
          return (T) AppModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 17: // org.caltevex.mygram.service.workers.RetryMessageWorker_AssistedFactory 
          // Returns a factory, not a worker: WorkManager, through HiltWorkerFactory, calls create
          // with its own Context and WorkerParameters, and each call yields a new
          // RetryMessageWorker with a freshly fetched MessageDao.
          return (T) new RetryMessageWorker_AssistedFactory() {
            @Override
            public RetryMessageWorker create(Context context, WorkerParameters params) {
              return new RetryMessageWorker(context, params, singletonCImpl.messageDao());
            }
          };

          case 18: // org.caltevex.mygram.service.workers.RetryUploadWorker_AssistedFactory 
          // Same shape as id 17, but each RetryUploadWorker receives a freshly fetched
          // MediaAttachmentDao.
          return (T) new RetryUploadWorker_AssistedFactory() {
            @Override
            public RetryUploadWorker create(Context context, WorkerParameters params) {
              return new RetryUploadWorker(context, params, singletonCImpl.mediaAttachmentDao());
            }
          };

          case 19: // org.caltevex.mygram.service.PushTokenManager 
          // Pulls both ApiService and UserRepository; either order of first request works because
          // of the delegate wiring set up in initialize.
          return (T) new PushTokenManager(singletonCImpl.provideContextProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.apiServiceProvider.get(), singletonCImpl.userRepositoryProvider.get());

          case 20: // org.caltevex.mygram.service.CallCoordinator 
          // Every argument except the module's context is a cached singleton, so all fragments,
          // activities, services and the receiver that take a CallCoordinator share this one and
          // whatever state it holds.
          return (T) new CallCoordinator(singletonCImpl.apiServiceProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.liveKitCallManagerProvider.get(), singletonCImpl.callKitManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.callActivityManagerProvider.get(), singletonCImpl.chatServiceProvider.get(), singletonCImpl.permissionsManagerProvider.get(), singletonCImpl.toastManagerProvider.get(), singletonCImpl.serverFallbackExecutorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 21: // org.caltevex.mygram.livekit.LiveKitCallManager 
          // Takes the module's context directly and UserRepository; it does not depend on
          // CallCoordinator, so CallCoordinator can hold it without a cycle.
          return (T) new LiveKitCallManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userRepositoryProvider.get());

          case 22: // org.caltevex.mygram.service.CallKitManager 
          return (T) new CallKitManager(singletonCImpl.provideContextProvider.get());

          case 23: // org.caltevex.mygram.ui.call.CallActivityManager 
          // Uses the cached AppModule context, unlike LiveKitCallManager just above, which takes
          // the module's context directly.
          return (T) new CallActivityManager(singletonCImpl.provideContextProvider.get(), singletonCImpl.userRepositoryProvider.get());

          case 24: // org.caltevex.mygram.service.ChatService 
          // Pulls BadgeManager (id 25) and ServerFallbackExecutor (id 26), which needs
          // ServerPriorityResolver (id 27); it uses SignedApiService and takes no UserRepository
          // or ApiService.
          return (T) new ChatService(singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.badgeManagerProvider.get(), singletonCImpl.messageRepositoryProvider.get(), singletonCImpl.contactRepositoryProvider.get(), singletonCImpl.chatKeyRepositoryProvider.get(), singletonCImpl.serverFallbackExecutorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // org.caltevex.mygram.service.BadgeManager 
          return (T) new BadgeManager(singletonCImpl.contactDao(), singletonCImpl.provideContextProvider.get());

          case 26: // org.caltevex.mygram.domain.ServerFallbackExecutor 
          // Its only dependency is the cached ServerPriorityResolver, so ChatService and
          // CallCoordinator, which both take this executor, consult the same resolver.
          return (T) new ServerFallbackExecutor(singletonCImpl.serverPriorityResolverProvider.get());

          case 27: // org.caltevex.mygram.domain.ServerPriorityResolver 
          // Reads three DAOs from the cached database; none of them is kept by this class between
          // calls.
          return (T) new ServerPriorityResolver(singletonCImpl.serverDao(), singletonCImpl.contactDao(), singletonCImpl.contactServerConfigDao());

          case 28: // org.caltevex.mygram.service.PermissionsManager 
          return (T) new PermissionsManager(singletonCImpl.provideContextProvider.get());

          case 29: // org.caltevex.mygram.ui.common.ToastManager 
          // The only recipe in this component that receives the Application object instead of a
          // Context.
          return (T) new ToastManager(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 30: // org.caltevex.mygram.utils.NetworkMonitor 
          // AppModule builds the monitor from the module's context; being cached, the monitor
          // injected into the application is the only one.
          return (T) AppModule_ProvideNetworkMonitorFactory.provideNetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // org.caltevex.mygram.service.BackgroundTaskManager 
          return (T) new BackgroundTaskManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // org.caltevex.mygram.data.mdm.ManagedConfigurationManager 
          // Needs nine arguments, including PushTokenManager and UserRepository, so a first get()
          // here can build the ApiService cycle and the database chain as well.
          return (T) new ManagedConfigurationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.managedConfigurationRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.serverDao(), singletonCImpl.managedPolicyDao(), singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.pushTokenManagerProvider.get());

          case 33: // org.caltevex.mygram.data.mdm.ManagedConfigurationRepository 
          return (T) new ManagedConfigurationRepository(singletonCImpl.provideAppDatabaseProvider.get());

          case 34: // org.caltevex.mygram.service.CallRecordingService 
          // Combines keychain and crypto objects with FileService, ToastManager and
          // MessageRepository; CallActivity is the only injection target for it here.
          return (T) new CallRecordingService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.fileServiceProvider.get(), singletonCImpl.toastManagerProvider.get(), singletonCImpl.messageRepositoryProvider.get());

          case 35: // org.caltevex.mygram.service.FileService 
          // Uses the cached AppModule context, and is shared by ChatViewModel,
          // CallRecordingService, MediaViewerActivity and FcmService.
          return (T) new FileService(singletonCImpl.provideContextProvider.get(), singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 36: // org.caltevex.mygram.service.ChatStateManager 
          // Has no dependencies, yet is cached, so FcmService and ContactChatActivity receive the
          // same ChatStateManager instance.
          return (T) new ChatStateManager();

          case 37: // org.caltevex.mygram.service.VoiceRecorderService 
          return (T) new VoiceRecorderService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // org.caltevex.mygram.ui.chat.VoiceMessagePlayer 
          return (T) new VoiceMessagePlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // org.caltevex.mygram.service.EventBus 
          // One cached EventBus is injected into FcmService, ContactChatActivity and
          // ConferenceChatActivity, so all three hold the same object.
          return (T) new EventBus();

          case 40: // org.caltevex.mygram.data.backup.BackupManager 
          // Takes three DAOs plus the cached AppDatabase, keychain, preferences and Gson;
          // BackupViewModel and RestoreViewModel both receive this one manager.
          return (T) new BackupManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.contactDao(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.contactAliasDao(), singletonCImpl.serverDao(), singletonCImpl.managedPolicyDao(), singletonCImpl.provideAppDatabaseProvider.get());

          case 41: // org.caltevex.mygram.domain.ConferenceChatUseCase 
          return (T) new ConferenceChatUseCase(singletonCImpl.conferenceChatRepositoryProvider.get());

          case 42: // org.caltevex.mygram.data.repository.ConferenceChatRepository 
          // Takes the same four inputs as ApiService, and likewise reaches UserRepository through
          // the delegate.
          return (T) new ConferenceChatRepository(singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.userRepositoryProvider.get());

          // Reached only if initialize assigns an id with no case, for example a new field wired
          // with id 43 before its case is added.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Needs a SavedStateHandleHolder before build(); the singleton reference comes from the
   * constructor, so every retained component made here reads the same application-wide objects.
   */
  private static final class ActivityRetainedCBuilder implements MyGramApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected immediately with a NullPointerException instead of surfacing later inside
      // build().
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ActivityRetainedC build() {
      // Throws an IllegalStateException if savedStateHandleHolder(...) was never called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Collects the Service instance that build() requires; a missing service makes
   * checkBuilderRequirement throw an IllegalStateException.
   */
  private static final class ServiceCBuilder implements MyGramApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Carries the whole parent chain, from singleton through retained activity and activity to
   * fragment, so the built component can reach any of them; the View is the only value supplied by
   * the caller.
   */
  private static final class ViewWithFragmentCBuilder implements MyGramApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Like the fragment-view builder but without a fragment: views attached directly to an activity
   * get a component whose parents stop at the activity.
   */
  private static final class ViewCBuilder implements MyGramApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Both the SavedStateHandle and the ViewModelLifecycle are required; build() checks them in that
   * order, so if both are missing the error names SavedStateHandle.
   */
  private static final class ViewModelCBuilder implements MyGramApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null is rejected here with a NullPointerException, so build() never receives a null
      // handle.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Binds a component to one Fragment while keeping the parent activity's component, which is how
   * fragment injection and the fragment's view-model factory reach activity-level state.
   */
  private static final class FragmentCBuilder implements MyGramApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Adds no objects of its own; it only holds its parents so the component tree stays complete for
   * views inside fragments.
   */
  private static final class ViewWithFragmentCImpl extends MyGramApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component: it defines nothing scoped to the fragment, so each inject method
   * below copies singleton instances straight from singletonCImpl.
   */
  private static final class FragmentCImpl extends MyGramApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the parent activity, so fragments and their activity create view models through
     * the same key set and the same retained-activity parent.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component down as a parent so views inside the fragment can reach it.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Does nothing: this component sets no members on BackupFragment, and the same holds for every
     * other empty inject method in this class.
     */
    @Override
    public void injectBackupFragment(BackupFragment backupFragment) {
    }

    @Override
    public void injectRestoreFragment(RestoreFragment restoreFragment) {
    }

    @Override
    public void injectParallelCallDialogFragment(ParallelCallDialogFragment parallelCallDialogFragment) {
      injectParallelCallDialogFragment2(parallelCallDialogFragment);
    }

    @Override
    public void injectCallHistoryFragment(CallHistoryFragment callHistoryFragment) {
      injectCallHistoryFragment2(callHistoryFragment);
    }

    @Override
    public void injectCallsFragment(CallsFragment callsFragment) {
      injectCallsFragment2(callsFragment);
    }

    @Override
    public void injectConferencesFragment(ConferencesFragment conferencesFragment) {
      injectConferencesFragment2(conferencesFragment);
    }

    @Override
    public void injectConferenceParticipantsFragment(
        ConferenceParticipantsFragment conferenceParticipantsFragment) {
      injectConferenceParticipantsFragment2(conferenceParticipantsFragment);
    }

    @Override
    public void injectContactServerPriorityFragment(
        ContactServerPriorityFragment contactServerPriorityFragment) {
    }

    @Override
    public void injectContactsFragment(ContactsFragment contactsFragment) {
    }

    @Override
    public void injectContactsListFragment(ContactsListFragment contactsListFragment) {
      injectContactsListFragment2(contactsListFragment);
    }

    @Override
    public void injectGroupCallSelectionFragment(GroupCallSelectionFragment groupCallSelectionFragment) {
      injectGroupCallSelectionFragment2(groupCallSelectionFragment);
    }

    @Override
    public void injectNameInputFragment(NameInputFragment nameInputFragment) {
    }

    @Override
    public void injectPermissionsRequestFragment(PermissionsRequestFragment permissionsRequestFragment) {
    }

    @Override
    public void injectSeedPhraseFragment(SeedPhraseFragment seedPhraseFragment) {
    }

    @Override
    public void injectShareContactFragment(ShareContactFragment shareContactFragment) {
    }

    @Override
    public void injectProfileFragment(ProfileFragment profileFragment) {
    }

    @Override
    public void injectServerSettingsFragment(ServerSettingsFragment serverSettingsFragment) {
      injectServerSettingsFragment2(serverSettingsFragment);
    }

    @Override
    public void injectServerSetupFragment(ServerSetupFragment serverSetupFragment) {
      injectServerSetupFragment2(serverSetupFragment);
    }

    /**
     * Injects one member; the CallActivityManager is the same cached object that MainActivity and
     * CallActivity receive.
     */
    private ParallelCallDialogFragment injectParallelCallDialogFragment2(
        ParallelCallDialogFragment instance) {
      ParallelCallDialogFragment_MembersInjector.injectCallActivityManager(instance, singletonCImpl.callActivityManagerProvider.get());
      return instance;
    }

    /**
     * CallHistoryFragment and CallsFragment receive the same four singletons, so both screens work
     * on one coordinator, repository, crypto and keychain.
     */
    private CallHistoryFragment injectCallHistoryFragment2(CallHistoryFragment instance) {
      CallHistoryFragment_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      CallHistoryFragment_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      CallHistoryFragment_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      CallHistoryFragment_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      return instance;
    }

    private CallsFragment injectCallsFragment2(CallsFragment instance) {
      CallsFragment_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      CallsFragment_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      CallsFragment_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      CallsFragment_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      return instance;
    }

    /**
     * Takes only the coordinator and repository, a subset of what the two call-history fragments
     * above receive.
     */
    private ConferencesFragment injectConferencesFragment2(ConferencesFragment instance) {
      ConferencesFragment_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      ConferencesFragment_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      return instance;
    }

    /**
     * Receives ApiService through its cached provider; if no ApiService was built yet, this get()
     * builds it and reaches UserRepository through the delegate.
     */
    private ConferenceParticipantsFragment injectConferenceParticipantsFragment2(
        ConferenceParticipantsFragment instance) {
      ConferenceParticipantsFragment_MembersInjector.injectApiService(instance, singletonCImpl.apiServiceProvider.get());
      ConferenceParticipantsFragment_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      return instance;
    }

    /**
     * Five singletons are set in this order; any of them not yet built is constructed by its get()
     * here.
     */
    private ContactsListFragment injectContactsListFragment2(ContactsListFragment instance) {
      ContactsListFragment_MembersInjector.injectPermissionsManager(instance, singletonCImpl.permissionsManagerProvider.get());
      ContactsListFragment_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      ContactsListFragment_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      ContactsListFragment_MembersInjector.injectUserPreferences(instance, singletonCImpl.userPreferencesProvider.get());
      ContactsListFragment_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      return instance;
    }

    private GroupCallSelectionFragment injectGroupCallSelectionFragment2(
        GroupCallSelectionFragment instance) {
      GroupCallSelectionFragment_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      return instance;
    }

    /**
     * Same ManagedConfigurationManager instance as the application and MainActivity hold, since id
     * 32 is cached.
     */
    private ServerSettingsFragment injectServerSettingsFragment2(ServerSettingsFragment instance) {
      ServerSettingsFragment_MembersInjector.injectManagedConfiguration(instance, singletonCImpl.managedConfigurationManagerProvider.get());
      return instance;
    }

    private ServerSetupFragment injectServerSetupFragment2(ServerSetupFragment instance) {
      ServerSetupFragment_MembersInjector.injectPermissionsManager(instance, singletonCImpl.permissionsManagerProvider.get());
      return instance;
    }
  }

  /**
   * Plain view component: it keeps references to its parents and defines no objects of its own.
   */
  private static final class ViewCImpl extends MyGramApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Requires the Activity instance; the retained-activity parent passed in is what ties this
   * activity component to state kept across recreation.
   */
  private static final class ActivityCBuilder implements MyGramApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MyGramApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Component created around view models: each provider below is a plain SwitchingProvider without
   * DoubleCheck, so every get() constructs a new view model from singleton dependencies.
   */
  private static final class ViewModelCImpl extends MyGramApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Stored because ContactServerPriorityViewModel (case 5) is the only view model here that
     * takes a SavedStateHandle.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<BackupViewModel> backupViewModelProvider;

    private Provider<CallHistoryViewModel> callHistoryViewModelProvider;

    private Provider<ChatViewModel> chatViewModelProvider;

    private Provider<ConferenceChatViewModel> conferenceChatViewModelProvider;

    private Provider<ConferencesViewModel> conferencesViewModelProvider;

    private Provider<ContactServerPriorityViewModel> contactServerPriorityViewModelProvider;

    private Provider<ContactsViewModel> contactsViewModelProvider;

    private Provider<EditConferenceViewModel> editConferenceViewModelProvider;

    private Provider<GroupCallSelectionViewModel> groupCallSelectionViewModelProvider;

    private Provider<NameInputViewModel> nameInputViewModelProvider;

    private Provider<PermissionsRequestViewModel> permissionsRequestViewModelProvider;

    private Provider<ProfileViewModel> profileViewModelProvider;

    private Provider<RestoreViewModel> restoreViewModelProvider;

    private Provider<SeedPhraseViewModel> seedPhraseViewModelProvider;

    private Provider<ServerManagementViewModel> serverManagementViewModelProvider;

    private Provider<ServerSettingsViewModel> serverSettingsViewModelProvider;

    private Provider<ServerSetupViewModel> serverSetupViewModelProvider;

    private Provider<ShareContactViewModel> shareContactViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Wires eighteen providers with ids 0 to 17 matching the cases of this class's own
     * SwitchingProvider, which is separate from the singleton one and has its own id space.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.backupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.callHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.conferenceChatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.conferencesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.contactServerPriorityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.contactsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.editConferenceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.groupCallSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.nameInputViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.permissionsRequestViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.restoreViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.seedPhraseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.serverManagementViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.serverSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.serverSetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.shareContactViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
    }

    /**
     * Maps each view-model class name to its provider through LazyClassKeyMap, which looks up a
     * Class key by its name; for example ChatViewModel.class matches the ChatViewModel constant
     * and yields chatViewModelProvider. The eighteen keys must be the same as in getViewModelKeys,
     * and the raw casts bridge the provider types to Provider<ViewModel>.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(18).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_backup_BackupViewModel, ((Provider) backupViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_callhistory_CallHistoryViewModel, ((Provider) callHistoryViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_chat_ChatViewModel, ((Provider) chatViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_conference_ConferenceChatViewModel, ((Provider) conferenceChatViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_callhistory_ConferencesViewModel, ((Provider) conferencesViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_contacts_ContactServerPriorityViewModel, ((Provider) contactServerPriorityViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_contacts_ContactsViewModel, ((Provider) contactsViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_conference_EditConferenceViewModel, ((Provider) editConferenceViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_groupcall_GroupCallSelectionViewModel, ((Provider) groupCallSelectionViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_NameInputViewModel, ((Provider) nameInputViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_PermissionsRequestViewModel, ((Provider) permissionsRequestViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_profile_ProfileViewModel, ((Provider) profileViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_backup_RestoreViewModel, ((Provider) restoreViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_SeedPhraseViewModel, ((Provider) seedPhraseViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerManagementViewModel, ((Provider) serverManagementViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerSettingsViewModel, ((Provider) serverSettingsViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerSetupViewModel, ((Provider) serverSetupViewModelProvider)).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_ShareContactViewModel, ((Provider) shareContactViewModelProvider)).
          build());
    }

    /**
     * Empty because no view model here is built through an assisted factory; all eighteen appear
     * in the regular map above.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * View-model recipes keyed by id, reading singletons from singletonCImpl and the saved state
     * from viewModelCImpl; unlike the singleton switch, nothing caches what get() returns.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // org.caltevex.mygram.ui.backup.BackupViewModel 
          return (T) new BackupViewModel(singletonCImpl.backupManagerProvider.get());

          case 1: // org.caltevex.mygram.ui.callhistory.CallHistoryViewModel 
          return (T) new CallHistoryViewModel(singletonCImpl.userRepositoryProvider.get());

          case 2: // org.caltevex.mygram.ui.chat.ChatViewModel 
          // Takes nine singletons, so every ChatViewModel instance shares ChatService, FileService
          // and the repositories with the rest of the app.
          return (T) new ChatViewModel(singletonCImpl.chatServiceProvider.get(), singletonCImpl.fileServiceProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.userPreferencesProvider.get(), singletonCImpl.badgeManagerProvider.get(), singletonCImpl.messageRepositoryProvider.get(), singletonCImpl.contactRepositoryProvider.get(), singletonCImpl.chatKeyRepositoryProvider.get());

          case 3: // org.caltevex.mygram.ui.conference.ConferenceChatViewModel 
          return (T) new ConferenceChatViewModel(singletonCImpl.conferenceChatUseCaseProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get());

          case 4: // org.caltevex.mygram.ui.callhistory.ConferencesViewModel 
          return (T) new ConferencesViewModel(singletonCImpl.apiServiceProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.serverRepositoryProvider.get(), singletonCImpl.userPreferencesProvider.get());

          case 5: // org.caltevex.mygram.ui.contacts.ContactServerPriorityViewModel 
          // The only recipe using viewModelCImpl.savedStateHandle, which is why the component
          // stores it.
          return (T) new ContactServerPriorityViewModel(singletonCImpl.contactServerConfigDao(), singletonCImpl.contactDao(), singletonCImpl.serverDao(), viewModelCImpl.savedStateHandle);

          case 6: // org.caltevex.mygram.ui.contacts.ContactsViewModel 
          return (T) new ContactsViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.callCoordinatorProvider.get(), singletonCImpl.signedApiServiceProvider.get(), singletonCImpl.serverRepositoryProvider.get());

          case 7: // org.caltevex.mygram.ui.conference.EditConferenceViewModel 
          return (T) new EditConferenceViewModel(singletonCImpl.apiServiceProvider.get(), singletonCImpl.userRepositoryProvider.get());

          case 8: // org.caltevex.mygram.ui.groupcall.GroupCallSelectionViewModel 
          return (T) new GroupCallSelectionViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.callCoordinatorProvider.get());

          case 9: // org.caltevex.mygram.ui.onboarding.NameInputViewModel 
          return (T) new NameInputViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.pushTokenManagerProvider.get());

          case 10: // org.caltevex.mygram.ui.onboarding.PermissionsRequestViewModel 
          return (T) new PermissionsRequestViewModel(singletonCImpl.userRepositoryProvider.get());

          case 11: // org.caltevex.mygram.ui.profile.ProfileViewModel 
          return (T) new ProfileViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.pushTokenManagerProvider.get());

          case 12: // org.caltevex.mygram.ui.backup.RestoreViewModel 
          return (T) new RestoreViewModel(singletonCImpl.backupManagerProvider.get());

          case 13: // org.caltevex.mygram.ui.onboarding.SeedPhraseViewModel 
          // The only view model that receives DatabaseEncryptionManager, along with the crypto,
          // keychain, user repository and push token objects.
          return (T) new SeedPhraseViewModel(singletonCImpl.provideCryptoManagerProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.databaseEncryptionManagerProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.pushTokenManagerProvider.get());

          case 14: // org.caltevex.mygram.ui.server.ServerManagementViewModel 
          return (T) new ServerManagementViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.serverRepositoryProvider.get(), singletonCImpl.pushTokenManagerProvider.get(), singletonCImpl.signedApiServiceProvider.get());

          case 15: // org.caltevex.mygram.ui.server.ServerSettingsViewModel 
          // Receives the shared OkHttpClient directly as well as the signed API service.
          return (T) new ServerSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.pushTokenManagerProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.signedApiServiceProvider.get());

          case 16: // org.caltevex.mygram.ui.server.ServerSetupViewModel 
          return (T) new ServerSetupViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.signedApiServiceProvider.get());

          case 17: // org.caltevex.mygram.ui.onboarding.ShareContactViewModel 
          return (T) new ShareContactViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.keychainManagerProvider.get(), singletonCImpl.provideCryptoManagerProvider.get());

          // Thrown for an id outside 0 to 17, which only happens if initialize and this switch
          // disagree.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component: it adds no objects of its own, so both inject methods read singletons, and
   * a service shares all of them with activities.
   */
  private static final class ServiceCImpl extends MyGramApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectFcmService(FcmService fcmService) {
      injectFcmService2(fcmService);
    }

    @Override
    public void injectMyGramConnectionService(MyGramConnectionService myGramConnectionService) {
      injectMyGramConnectionService2(myGramConnectionService);
    }

    /**
     * Sets thirteen members; the last is a DAO fetched fresh from the cached database, while the
     * other twelve are cached singletons shared with activities and view models.
     */
    private FcmService injectFcmService2(FcmService instance) {
      FcmService_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      FcmService_MembersInjector.injectPushTokenManager(instance, singletonCImpl.pushTokenManagerProvider.get());
      FcmService_MembersInjector.injectBadgeManager(instance, singletonCImpl.badgeManagerProvider.get());
      FcmService_MembersInjector.injectChatStateManager(instance, singletonCImpl.chatStateManagerProvider.get());
      FcmService_MembersInjector.injectChatService(instance, singletonCImpl.chatServiceProvider.get());
      FcmService_MembersInjector.injectMessageRepository(instance, singletonCImpl.messageRepositoryProvider.get());
      FcmService_MembersInjector.injectContactRepository(instance, singletonCImpl.contactRepositoryProvider.get());
      FcmService_MembersInjector.injectChatKeyRepository(instance, singletonCImpl.chatKeyRepositoryProvider.get());
      FcmService_MembersInjector.injectFileService(instance, singletonCImpl.fileServiceProvider.get());
      FcmService_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      FcmService_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      FcmService_MembersInjector.injectEventBus(instance, singletonCImpl.eventBusProvider.get());
      FcmService_MembersInjector.injectServerDao(instance, singletonCImpl.serverDao());
      return instance;
    }

    /**
     * Gives the connection service the same cached CallCoordinator the incoming-call screens and
     * FCM handler use.
     */
    private MyGramConnectionService injectMyGramConnectionService2(
        MyGramConnectionService instance) {
      MyGramConnectionService_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      return instance;
    }
  }

  /**
   * Activity component: it creates builders for fragments, views and view models, and its inject
   * methods copy singletons into the activities.
   */
  private static final class ActivityCImpl extends MyGramApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectCallActivity(CallActivity callActivity) {
      injectCallActivity2(callActivity);
    }

    @Override
    public void injectIncomingCallActivity(IncomingCallActivity incomingCallActivity) {
      injectIncomingCallActivity2(incomingCallActivity);
    }

    @Override
    public void injectContactChatActivity(ContactChatActivity contactChatActivity) {
      injectContactChatActivity2(contactChatActivity);
    }

    @Override
    public void injectKeySetupActivity(KeySetupActivity keySetupActivity) {
      injectKeySetupActivity2(keySetupActivity);
    }

    @Override
    public void injectMediaViewerActivity(MediaViewerActivity mediaViewerActivity) {
      injectMediaViewerActivity2(mediaViewerActivity);
    }

    @Override
    public void injectConferenceChatActivity(ConferenceChatActivity conferenceChatActivity) {
      injectConferenceChatActivity2(conferenceChatActivity);
    }

    /**
     * Does nothing: this component sets no members on EditConferenceActivity.
     */
    @Override
    public void injectEditConferenceActivity(EditConferenceActivity editConferenceActivity) {
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Pairs the view-model key map with a new ViewModelCBuilder bound to this activity's retained
     * parent; Hilt uses the result to create view models for this activity and, through
     * FragmentCImpl, for its fragments.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns a new builder; one built component serves the view models created with
      // it.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Maps the same eighteen class names to the flags from each view model's KeyModule, so these
     * keys and those in getHiltViewModelMap must match entry for entry.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(18).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_backup_BackupViewModel, BackupViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_callhistory_CallHistoryViewModel, CallHistoryViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_chat_ChatViewModel, ChatViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_conference_ConferenceChatViewModel, ConferenceChatViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_callhistory_ConferencesViewModel, ConferencesViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_contacts_ContactServerPriorityViewModel, ContactServerPriorityViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_contacts_ContactsViewModel, ContactsViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_conference_EditConferenceViewModel, EditConferenceViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_groupcall_GroupCallSelectionViewModel, GroupCallSelectionViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_NameInputViewModel, NameInputViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_PermissionsRequestViewModel, PermissionsRequestViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_profile_ProfileViewModel, ProfileViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_backup_RestoreViewModel, RestoreViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_SeedPhraseViewModel, SeedPhraseViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerManagementViewModel, ServerManagementViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerSettingsViewModel, ServerSettingsViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_server_ServerSetupViewModel, ServerSetupViewModel_HiltModules.KeyModule.provide()).
          put(LazyClassKeyProvider.org_caltevex_mygram_ui_onboarding_ShareContactViewModel, ShareContactViewModel_HiltModules.KeyModule.provide()).
          build());
    }

    /**
     * Seven singletons are set in this order; CallRecordingService (id 34) is built here at the
     * latest, pulling FileService (id 35) with it.
     */
    private CallActivity injectCallActivity2(CallActivity instance) {
      CallActivity_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      CallActivity_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      CallActivity_MembersInjector.injectLiveKitCallManager(instance, singletonCImpl.liveKitCallManagerProvider.get());
      CallActivity_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      CallActivity_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      CallActivity_MembersInjector.injectCallActivityManager(instance, singletonCImpl.callActivityManagerProvider.get());
      CallActivity_MembersInjector.injectCallRecordingService(instance, singletonCImpl.callRecordingServiceProvider.get());
      return instance;
    }

    private IncomingCallActivity injectIncomingCallActivity2(IncomingCallActivity instance) {
      IncomingCallActivity_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      IncomingCallActivity_MembersInjector.injectPermissionsManager(instance, singletonCImpl.permissionsManagerProvider.get());
      return instance;
    }

    /**
     * Takes the same VoiceRecorderService, VoiceMessagePlayer and EventBus instances that the
     * conference chat and main screens receive.
     */
    private ContactChatActivity injectContactChatActivity2(ContactChatActivity instance) {
      ContactChatActivity_MembersInjector.injectChatStateManager(instance, singletonCImpl.chatStateManagerProvider.get());
      ContactChatActivity_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      ContactChatActivity_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      ContactChatActivity_MembersInjector.injectContactRepository(instance, singletonCImpl.contactRepositoryProvider.get());
      ContactChatActivity_MembersInjector.injectVoiceRecorderService(instance, singletonCImpl.voiceRecorderServiceProvider.get());
      ContactChatActivity_MembersInjector.injectVoiceMessagePlayer(instance, singletonCImpl.voiceMessagePlayerProvider.get());
      ContactChatActivity_MembersInjector.injectEventBus(instance, singletonCImpl.eventBusProvider.get());
      return instance;
    }

    private KeySetupActivity injectKeySetupActivity2(KeySetupActivity instance) {
      KeySetupActivity_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      KeySetupActivity_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      KeySetupActivity_MembersInjector.injectChatKeyRepository(instance, singletonCImpl.chatKeyRepositoryProvider.get());
      KeySetupActivity_MembersInjector.injectChatService(instance, singletonCImpl.chatServiceProvider.get());
      KeySetupActivity_MembersInjector.injectCryptoManager(instance, singletonCImpl.provideCryptoManagerProvider.get());
      return instance;
    }

    private MediaViewerActivity injectMediaViewerActivity2(MediaViewerActivity instance) {
      MediaViewerActivity_MembersInjector.injectFileService(instance, singletonCImpl.fileServiceProvider.get());
      return instance;
    }

    private ConferenceChatActivity injectConferenceChatActivity2(ConferenceChatActivity instance) {
      ConferenceChatActivity_MembersInjector.injectVoiceRecorderService(instance, singletonCImpl.voiceRecorderServiceProvider.get());
      ConferenceChatActivity_MembersInjector.injectEventBus(instance, singletonCImpl.eventBusProvider.get());
      return instance;
    }

    /**
     * Sets nine members, most already cached by application injection; VoiceMessagePlayer and
     * SignedApiService may be first built here.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectPushTokenManager(instance, singletonCImpl.pushTokenManagerProvider.get());
      MainActivity_MembersInjector.injectUserRepository(instance, singletonCImpl.userRepositoryProvider.get());
      MainActivity_MembersInjector.injectKeychainManager(instance, singletonCImpl.keychainManagerProvider.get());
      MainActivity_MembersInjector.injectCallActivityManager(instance, singletonCImpl.callActivityManagerProvider.get());
      MainActivity_MembersInjector.injectCallCoordinator(instance, singletonCImpl.callCoordinatorProvider.get());
      MainActivity_MembersInjector.injectSignedApiService(instance, singletonCImpl.signedApiServiceProvider.get());
      MainActivity_MembersInjector.injectPermissionsManager(instance, singletonCImpl.permissionsManagerProvider.get());
      MainActivity_MembersInjector.injectVoiceMessagePlayer(instance, singletonCImpl.voiceMessagePlayerProvider.get());
      MainActivity_MembersInjector.injectManagedConfiguration(instance, singletonCImpl.managedConfigurationManagerProvider.get());
      return instance;
    }
  }

  /**
   * Retained-activity component: its one cached object is the ActivityRetainedLifecycle, and it
   * creates an activity component for each activity instance it serves.
   */
  private static final class ActivityRetainedCImpl extends MyGramApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so one lifecycle object exists per retained component.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Id 0 is the only case in this component's SwitchingProvider.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Repeated calls on the same component return the same lifecycle object; a new retained
     * component gets a new one.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case provider for the retained component; any id other than 0 throws an
     * AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Holds the class-name strings used as map keys by LazyClassKeyMap in getHiltViewModelMap and
   * getViewModelKeys, so keys can be compared as strings rather than as Class objects.
   */
  @SuppressWarnings("rawtypes")
  private static final class LazyClassKeyProvider {
    /**
     * Each constant must equal the binary class name of its view model exactly; if a class is
     * renamed or moved without updating its string, a lookup for that Class finds no entry.
     */
    static String org_caltevex_mygram_ui_server_ServerSettingsViewModel = "org.caltevex.mygram.ui.server.ServerSettingsViewModel";

    static String org_caltevex_mygram_ui_contacts_ContactServerPriorityViewModel = "org.caltevex.mygram.ui.contacts.ContactServerPriorityViewModel";

    static String org_caltevex_mygram_ui_onboarding_ShareContactViewModel = "org.caltevex.mygram.ui.onboarding.ShareContactViewModel";

    static String org_caltevex_mygram_ui_callhistory_CallHistoryViewModel = "org.caltevex.mygram.ui.callhistory.CallHistoryViewModel";

    static String org_caltevex_mygram_ui_conference_ConferenceChatViewModel = "org.caltevex.mygram.ui.conference.ConferenceChatViewModel";

    static String org_caltevex_mygram_ui_conference_EditConferenceViewModel = "org.caltevex.mygram.ui.conference.EditConferenceViewModel";

    static String org_caltevex_mygram_ui_callhistory_ConferencesViewModel = "org.caltevex.mygram.ui.callhistory.ConferencesViewModel";

    static String org_caltevex_mygram_ui_server_ServerSetupViewModel = "org.caltevex.mygram.ui.server.ServerSetupViewModel";

    static String org_caltevex_mygram_ui_backup_RestoreViewModel = "org.caltevex.mygram.ui.backup.RestoreViewModel";

    static String org_caltevex_mygram_ui_onboarding_SeedPhraseViewModel = "org.caltevex.mygram.ui.onboarding.SeedPhraseViewModel";

    static String org_caltevex_mygram_ui_onboarding_NameInputViewModel = "org.caltevex.mygram.ui.onboarding.NameInputViewModel";

    static String org_caltevex_mygram_ui_profile_ProfileViewModel = "org.caltevex.mygram.ui.profile.ProfileViewModel";

    static String org_caltevex_mygram_ui_backup_BackupViewModel = "org.caltevex.mygram.ui.backup.BackupViewModel";

    static String org_caltevex_mygram_ui_contacts_ContactsViewModel = "org.caltevex.mygram.ui.contacts.ContactsViewModel";

    static String org_caltevex_mygram_ui_server_ServerManagementViewModel = "org.caltevex.mygram.ui.server.ServerManagementViewModel";

    static String org_caltevex_mygram_ui_onboarding_PermissionsRequestViewModel = "org.caltevex.mygram.ui.onboarding.PermissionsRequestViewModel";

    static String org_caltevex_mygram_ui_groupcall_GroupCallSelectionViewModel = "org.caltevex.mygram.ui.groupcall.GroupCallSelectionViewModel";

    static String org_caltevex_mygram_ui_chat_ChatViewModel = "org.caltevex.mygram.ui.chat.ChatViewModel";

    ShareContactViewModel org_caltevex_mygram_ui_onboarding_ShareContactViewModel2;

    ProfileViewModel org_caltevex_mygram_ui_profile_ProfileViewModel2;

    GroupCallSelectionViewModel org_caltevex_mygram_ui_groupcall_GroupCallSelectionViewModel2;

    ConferenceChatViewModel org_caltevex_mygram_ui_conference_ConferenceChatViewModel2;

    ContactsViewModel org_caltevex_mygram_ui_contacts_ContactsViewModel2;

    ServerSettingsViewModel org_caltevex_mygram_ui_server_ServerSettingsViewModel2;

    CallHistoryViewModel org_caltevex_mygram_ui_callhistory_CallHistoryViewModel2;

    SeedPhraseViewModel org_caltevex_mygram_ui_onboarding_SeedPhraseViewModel2;

    ServerManagementViewModel org_caltevex_mygram_ui_server_ServerManagementViewModel2;

    RestoreViewModel org_caltevex_mygram_ui_backup_RestoreViewModel2;

    ContactServerPriorityViewModel org_caltevex_mygram_ui_contacts_ContactServerPriorityViewModel2;

    BackupViewModel org_caltevex_mygram_ui_backup_BackupViewModel2;

    PermissionsRequestViewModel org_caltevex_mygram_ui_onboarding_PermissionsRequestViewModel2;

    ServerSetupViewModel org_caltevex_mygram_ui_server_ServerSetupViewModel2;

    NameInputViewModel org_caltevex_mygram_ui_onboarding_NameInputViewModel2;

    ConferencesViewModel org_caltevex_mygram_ui_callhistory_ConferencesViewModel2;

    EditConferenceViewModel org_caltevex_mygram_ui_conference_EditConferenceViewModel2;

    ChatViewModel org_caltevex_mygram_ui_chat_ChatViewModel2;
  }
}
