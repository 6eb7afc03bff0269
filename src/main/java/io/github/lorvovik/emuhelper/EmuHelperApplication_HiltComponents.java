/*
 * Declares the Dagger component tree that Hilt uses for the app. A root singleton component
 * parents service and activity-retained components, and the activity-retained component parents
 * activities and ViewModels, then fragments and views below them. Each builder module registers
 * one child subcomponent with the component that installs it, and binds the child's builder to the
 * matching Hilt builder type, which is how Hilt's component managers create children. Parents must
 * exist before their children: an activity component is built from an activity-retained one, and a
 * fragment component from an activity one. Entry-point interfaces on each component expose
 * bindings to code that is not constructor-injected.
 */
package io.github.lorvovik.emuhelper;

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
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import io.github.lorvovik.emuhelper.data.source.DownloadService;
import io.github.lorvovik.emuhelper.di.AppModule;
import io.github.lorvovik.emuhelper.ui.AppShellViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.about.AboutViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.about.ErrorLogViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.browse.BrowseViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.browse.ConsoleSelectViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.download.DownloadPreviewViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.download.DownloadViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.health.SourceHealthViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.history.HistoryViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.home.HomeViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.library.LibraryViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.lists.ListViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.login.LoginViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.onboarding.CoachViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.onboarding.OnboardingViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.search.SearchViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.settings.SettingsViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupFirmwareViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupInstructionsViewModel_HiltModules;
import io.github.lorvovik.emuhelper.ui.setup.EmulatorSetupKeysViewModel_HiltModules;

import javax.inject.Singleton;

public final class EmuHelperApplication_HiltComponents {
  /**
   * Private so that this holder of nested declarations is never instantiated.
   */
  private EmuHelperApplication_HiltComponents() {
  }

  /**
   * Listing ServiceC under subcomponents makes it a child of whichever component installs this
   * module, here SingletonC, so service bindings can see singleton bindings.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Lets code that asks for Hilt's generic ServiceComponentBuilder, such as
     * ServiceComponentManager through the entry point on SingletonC, receive ServiceC's own
     * builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, so each ActivityRetainedC is created from the singleton graph.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Satisfies the builder requested through the ActivityRetainedComponentBuilderEntryPoint that
     * SingletonC implements.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, placing ActivityC beneath it; activity bindings can use
   * activity-retained and singleton bindings, but not the reverse.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Supplies the builder that ActivityComponentManager obtains through the entry point
     * ActivityRetainedC implements.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC rather than
   * its child, so ViewModels cannot receive activity-scoped bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC's builder as the generic ViewModelComponentBuilder, from which a
     * ViewModelC is built when a Hilt ViewModel is created.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC serves views attached directly to an activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Gives ViewComponentManager, through the entry point on ActivityC, a builder for ViewC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, placing FragmentC beneath the activity.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Returned to FragmentComponentManager through the entry point that ActivityC implements.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed only in FragmentC, so ViewWithFragmentC can reach fragment bindings, which ViewC
   * cannot.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Supplies the builder requested through the ViewWithFragmentComponentBuilderEntryPoint on
     * FragmentC.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          EmuHelperApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          EmuHelperApplication_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent,
      EmuHelperApplication.AppEntryPoint, EmuHelperApplication_GeneratedInjector,
      DownloadService.DownloadManagerEntryPoint {
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * Bound to ServiceComponentBuilder by ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AboutViewModel_HiltModules.BindsModule.class,
          AppShellViewModel_HiltModules.BindsModule.class,
          BrowseViewModel_HiltModules.BindsModule.class,
          ConsoleSelectViewModel_HiltModules.BindsModule.class,
          DownloadViewModel_HiltModules.BindsModule.class,
          DownloadPreviewViewModel_HiltModules.BindsModule.class,
          ListViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          ErrorLogViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          EmulatorSetupFirmwareViewModel_HiltModules.BindsModule.class,
          EmulatorSetupInstructionsViewModel_HiltModules.BindsModule.class,
          EmulatorSetupKeysViewModel_HiltModules.BindsModule.class,
          CoachViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SourceHealthViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder by ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity-level child of ActivityRetainedC, which parents fragments and plain views through
   * FragmentCBuilderModule and ViewCBuilderModule. MainActivity_GeneratedInjector makes this
   * component the one that injects MainActivity, and the default-factory entry points supply the
   * ViewModel factory the activity uses.
   */
  @Subcomponent(
      modules = {
          EmuHelperApplication_HiltComponents.FragmentCBuilderModule.class,
          EmuHelperApplication_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent, MainActivity_GeneratedInjector {
    // Created through the binding in ActivityCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Parent of both ActivityC and ViewModelC, and outlives individual activity instances. The
   * lifecycle and SavedStateHandle modules provide retained-scope lifecycle and saved state to
   * ViewModels, and the 20 KeyModules record which ViewModel classes Hilt may create.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          AboutViewModel_HiltModules.KeyModule.class,
          AppShellViewModel_HiltModules.KeyModule.class,
          BrowseViewModel_HiltModules.KeyModule.class,
          ConsoleSelectViewModel_HiltModules.KeyModule.class,
          DownloadViewModel_HiltModules.KeyModule.class,
          DownloadPreviewViewModel_HiltModules.KeyModule.class,
          ListViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          ErrorLogViewModel_HiltModules.KeyModule.class,
          EmulatorSetupFirmwareViewModel_HiltModules.KeyModule.class,
          EmulatorSetupInstructionsViewModel_HiltModules.KeyModule.class,
          EmulatorSetupKeysViewModel_HiltModules.KeyModule.class,
          CoachViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SourceHealthViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Created through the binding in ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC; its entry points give fragments a default ViewModel factory and a builder
   * for ViewWithFragmentC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Bound to FragmentComponentBuilder by FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component under ActivityC with no modules; views hosted directly by an activity take
   * their bindings from here.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound to ViewComponentBuilder by ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }
}
