/*
 * Declares the app's dependency-injection graph as a tree of Dagger components, with the
 * application-wide SingletonC at the root. Each parent reaches a child through a small module that
 * names the child subcomponent and binds the child's Builder to the matching Hilt builder
 * interface. That gives the chain SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC
 * to ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to
 * ViewWithFragmentC. Each component also extends the injector interfaces for the Android classes
 * it fills in, so a class can be injected only from the component that lists it.
 */
package org.caltevex.mygram;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import org.caltevex.mygram.di.AppModule;
import org.caltevex.mygram.service.FcmService_GeneratedInjector;
import org.caltevex.mygram.service.IncomingCallActionReceiver_GeneratedInjector;
import org.caltevex.mygram.service.MyGramConnectionService_GeneratedInjector;
import org.caltevex.mygram.service.workers.RetryMessageWorker_HiltModule;
import org.caltevex.mygram.service.workers.RetryUploadWorker_HiltModule;
import org.caltevex.mygram.ui.backup.BackupFragment_GeneratedInjector;
import org.caltevex.mygram.ui.backup.BackupViewModel_HiltModules;
import org.caltevex.mygram.ui.backup.RestoreFragment_GeneratedInjector;
import org.caltevex.mygram.ui.backup.RestoreViewModel_HiltModules;
import org.caltevex.mygram.ui.call.CallActivity_GeneratedInjector;
import org.caltevex.mygram.ui.call.IncomingCallActivity_GeneratedInjector;
import org.caltevex.mygram.ui.call.ParallelCallDialogFragment_GeneratedInjector;
import org.caltevex.mygram.ui.callhistory.CallHistoryFragment_GeneratedInjector;
import org.caltevex.mygram.ui.callhistory.CallHistoryViewModel_HiltModules;
import org.caltevex.mygram.ui.callhistory.CallsFragment_GeneratedInjector;
import org.caltevex.mygram.ui.callhistory.ConferencesFragment_GeneratedInjector;
import org.caltevex.mygram.ui.callhistory.ConferencesViewModel_HiltModules;
import org.caltevex.mygram.ui.chat.ChatViewModel_HiltModules;
import org.caltevex.mygram.ui.chat.ContactChatActivity_GeneratedInjector;
import org.caltevex.mygram.ui.chat.KeySetupActivity_GeneratedInjector;
import org.caltevex.mygram.ui.chat.MediaViewerActivity_GeneratedInjector;
import org.caltevex.mygram.ui.conference.ConferenceChatActivity_GeneratedInjector;
import org.caltevex.mygram.ui.conference.ConferenceChatViewModel_HiltModules;
import org.caltevex.mygram.ui.conference.ConferenceParticipantsFragment_GeneratedInjector;
import org.caltevex.mygram.ui.conference.EditConferenceActivity_GeneratedInjector;
import org.caltevex.mygram.ui.conference.EditConferenceViewModel_HiltModules;
import org.caltevex.mygram.ui.contacts.ContactServerPriorityFragment_GeneratedInjector;
import org.caltevex.mygram.ui.contacts.ContactServerPriorityViewModel_HiltModules;
import org.caltevex.mygram.ui.contacts.ContactsFragment_GeneratedInjector;
import org.caltevex.mygram.ui.contacts.ContactsListFragment_GeneratedInjector;
import org.caltevex.mygram.ui.contacts.ContactsViewModel_HiltModules;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionFragment_GeneratedInjector;
import org.caltevex.mygram.ui.groupcall.GroupCallSelectionViewModel_HiltModules;
import org.caltevex.mygram.ui.main.MainActivity_GeneratedInjector;
import org.caltevex.mygram.ui.onboarding.NameInputFragment_GeneratedInjector;
import org.caltevex.mygram.ui.onboarding.NameInputViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.PermissionsRequestFragment_GeneratedInjector;
import org.caltevex.mygram.ui.onboarding.PermissionsRequestViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.SeedPhraseFragment_GeneratedInjector;
import org.caltevex.mygram.ui.onboarding.SeedPhraseViewModel_HiltModules;
import org.caltevex.mygram.ui.onboarding.ShareContactFragment_GeneratedInjector;
import org.caltevex.mygram.ui.onboarding.ShareContactViewModel_HiltModules;
import org.caltevex.mygram.ui.profile.ProfileFragment_GeneratedInjector;
import org.caltevex.mygram.ui.profile.ProfileViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerManagementViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerSettingsFragment_GeneratedInjector;
import org.caltevex.mygram.ui.server.ServerSettingsViewModel_HiltModules;
import org.caltevex.mygram.ui.server.ServerSetupFragment_GeneratedInjector;
import org.caltevex.mygram.ui.server.ServerSetupViewModel_HiltModules;

/**
 * Holder only: Dagger reads the nested component and module types below through their annotations,
 * never through an instance of this class.
 */
public final class MyGramApplication_HiltComponents {
  /**
   * Private so the holder cannot be instantiated, since nothing in it needs an instance.
   */
  private MyGramApplication_HiltComponents() {
  }

  /**
   * Innermost scope, for views created inside a fragment. It lists no modules and no injectors, so
   * it sees only bindings inherited from FragmentC and that component's ancestors.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * ViewWithFragmentCBuilderModule binds this builder to ViewWithFragmentComponentBuilder, and
     * FragmentC hands it out through
     * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Fragment scope, a child of ActivityC through FragmentCBuilderModule. A fragment that needs
   * injection must have its injector interface added here, or no injection method exists for it.
   * Installing ViewWithFragmentCBuilderModule is what lets views inside these fragments get their
   * own child component, and DefaultViewModelFactories.FragmentEntryPoint exposes the ViewModel
   * factory that fragments use.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent,
      BackupFragment_GeneratedInjector, RestoreFragment_GeneratedInjector,
      ParallelCallDialogFragment_GeneratedInjector, CallHistoryFragment_GeneratedInjector,
      CallsFragment_GeneratedInjector, ConferencesFragment_GeneratedInjector,
      ConferenceParticipantsFragment_GeneratedInjector,
      ContactServerPriorityFragment_GeneratedInjector, ContactsFragment_GeneratedInjector,
      ContactsListFragment_GeneratedInjector, GroupCallSelectionFragment_GeneratedInjector,
      NameInputFragment_GeneratedInjector, PermissionsRequestFragment_GeneratedInjector,
      SeedPhraseFragment_GeneratedInjector, ShareContactFragment_GeneratedInjector,
      ProfileFragment_GeneratedInjector, ServerSettingsFragment_GeneratedInjector,
      ServerSetupFragment_GeneratedInjector {
    /**
     * Bound to FragmentComponentBuilder in FragmentCBuilderModule, which ActivityC installs.
     * ActivityC exposes it through FragmentComponentManager.FragmentComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View scope for views attached directly to an activity. It has no modules or injectors of its
   * own, so everything it sees comes from ActivityC and above.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Reached from ActivityC through ViewCBuilderModule and
     * ViewComponentManager.ViewComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * ViewModel scope, built from ActivityRetainedC through ViewModelCBuilderModule. Each screen's
   * ViewModel contributes its BindsModule here, while its KeyModule is installed one level up in
   * ActivityRetainedC, so a new ViewModel has to be added to both lists.
   * HiltViewModelFactory.ViewModelFactoriesEntryPoint is how the ViewModel factory reads bindings
   * out of this component.
   */
  @Subcomponent(
      modules = {
          BackupViewModel_HiltModules.BindsModule.class,
          CallHistoryViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          ConferenceChatViewModel_HiltModules.BindsModule.class,
          ConferencesViewModel_HiltModules.BindsModule.class,
          ContactServerPriorityViewModel_HiltModules.BindsModule.class,
          ContactsViewModel_HiltModules.BindsModule.class,
          EditConferenceViewModel_HiltModules.BindsModule.class,
          GroupCallSelectionViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          NameInputViewModel_HiltModules.BindsModule.class,
          PermissionsRequestViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RestoreViewModel_HiltModules.BindsModule.class,
          SeedPhraseViewModel_HiltModules.BindsModule.class,
          ServerManagementViewModel_HiltModules.BindsModule.class,
          ServerSettingsViewModel_HiltModules.BindsModule.class,
          ServerSetupViewModel_HiltModules.BindsModule.class,
          ShareContactViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Bound to ViewModelComponentBuilder by ViewModelCBuilderModule, which lets the ViewModel
    // factory build a ViewModelC under the retained parent.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity scope, a child of ActivityRetainedC through ActivityCBuilderModule. It installs the
   * builder modules for FragmentC and ViewC, so fragments and views get components only beneath an
   * activity component. The eight activities listed are the only ones with an injection method; a
   * new activity must be added here.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent,
      CallActivity_GeneratedInjector, IncomingCallActivity_GeneratedInjector,
      ContactChatActivity_GeneratedInjector, KeySetupActivity_GeneratedInjector,
      MediaViewerActivity_GeneratedInjector, ConferenceChatActivity_GeneratedInjector,
      EditConferenceActivity_GeneratedInjector, MainActivity_GeneratedInjector {
    // Bound to ActivityComponentBuilder in ActivityCBuilderModule. ActivityRetainedC exposes it
    // through ActivityComponentManager.ActivityComponentBuilderEntryPoint.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Retained scope between SingletonC and each activity, and the parent of both ActivityC and
   * ViewModelC. It holds the SavedStateHandle module, the retained-lifecycle module and every
   * ViewModel KeyModule, so these bindings are visible to activities and ViewModels alike.
   */
  @Subcomponent(
      modules = {
          BackupViewModel_HiltModules.KeyModule.class,
          CallHistoryViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          ConferenceChatViewModel_HiltModules.KeyModule.class,
          ConferencesViewModel_HiltModules.KeyModule.class,
          ContactServerPriorityViewModel_HiltModules.KeyModule.class,
          ContactsViewModel_HiltModules.KeyModule.class,
          EditConferenceViewModel_HiltModules.KeyModule.class,
          GroupCallSelectionViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          NameInputViewModel_HiltModules.KeyModule.class,
          PermissionsRequestViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RestoreViewModel_HiltModules.KeyModule.class,
          SeedPhraseViewModel_HiltModules.KeyModule.class,
          ServerManagementViewModel_HiltModules.KeyModule.class,
          ServerSettingsViewModel_HiltModules.KeyModule.class,
          ServerSetupViewModel_HiltModules.KeyModule.class,
          ShareContactViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Reached from SingletonC through ActivityRetainedCBuilderModule and the
    // ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service scope, a direct child of SingletonC through ServiceCBuilderModule. Only the two
   * services whose injectors are listed here can be injected from it.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      FcmService_GeneratedInjector, MyGramConnectionService_GeneratedInjector {
    /**
     * ServiceComponentManager fetches this builder through the ServiceComponentBuilderEntryPoint
     * that SingletonC implements.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          RetryMessageWorker_HiltModule.class,
          RetryUploadWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent, MyGramApplication.RedialCallEntryPoint, MyGramApplication_GeneratedInjector,
      IncomingCallActionReceiver_GeneratedInjector {
  }

  /**
   * Makes ViewWithFragmentC a child of any component that installs this module; FragmentC does.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Callers asking for Hilt's ViewWithFragmentComponentBuilder receive
     * ViewWithFragmentC.Builder, with no hand-written implementation.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes FragmentC its child.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Maps FragmentComponentBuilder to FragmentC.Builder, so FragmentComponentManager gets a
     * builder for this graph.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC alongside FragmentCBuilderModule, so ViewC and FragmentC are siblings.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Maps ViewComponentBuilder to ViewC.Builder.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so ViewModelC is a sibling of ActivityC rather than its child,
   * and ViewModel bindings cannot reach activity-scoped ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Maps ViewModelComponentBuilder to ViewModelC.Builder.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, which makes ActivityC its child.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Maps ActivityComponentBuilder to ActivityC.Builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes ActivityRetainedC its child.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Maps ActivityRetainedComponentBuilder to ActivityRetainedC.Builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes ServiceC its child, so ServiceC and ActivityRetainedC
   * share only singleton bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Maps ServiceComponentBuilder to ServiceC.Builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
