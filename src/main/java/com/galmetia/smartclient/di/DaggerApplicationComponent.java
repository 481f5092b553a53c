/*
 * Builds and hands out the app's shared objects. Builder takes the one required ApplicationModule,
 * and the constructor stores it and calls initialize, which wires each module-backed factory into
 * a provider field. Most providers are DoubleCheck-wrapped, so each object is built lazily on the
 * first get() and then reused by every accessor and by every provider that depends on it. The
 * maintenance-interval and errors-mapping accessors skip the fields and go to their factories on
 * each call. The two inject methods push the cached web API client, and for WebApiTask2 the
 * context, into objects created outside this container.
 */
package com.galmetia.smartclient.di;

import android.content.Context;

import com.galmetia.contract.ContractRepository;
import app.maintenance.MaintainIntervalFactory;
import app.scooter.cache.CacheHelper;
import app.scooter.cache.DefaultScooterHolder;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import app.download.resource.DownloadTask;
import scooter.api.ScooterApi;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.AppMembersInjector;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.cache.VmService;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.customize.IntervalInfoSyncTask;
import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import com.galmetia.smartclient.data.scooters.res.impl.DefaultScooterImageResIdProviderImpl;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.model.ErrorCodeDetailMap;
import com.galmetia.smartclient.model.q.AlertPreferences;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.task.WebApiTaskMembersInjector;
import com.galmetia.uilibgtc.landing.GtuViewModelFactory;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModelFactory;
import com.google.gson.Gson;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * One cached WebApiClient, handed to both App and WebApiTask2 by the inject methods.
   */
  private Provider<WebApiClient> webApiProvider;

  private Provider<Context> contextProvider;

  /**
   * Passed to both the goServer and gtuService factories, so both services get the same Gson and
   * the same logging interceptor.
   */
  private Provider<Gson> gsonProvider;

  private Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  private Provider<VmService> goServerProvider;

  private Provider<AlertPreferences> paymentConfigProvider;

  private Provider<DefaultScooterHolder> scooterRepositoryProvider;

  private Provider<CacheHelper> cacheHelperProvider;

  private Provider<ScooterApi> gtuServiceProvider;

  private Provider<ScooterStatusViewModel> gtuRepositoryProvider;

  private Provider<DownloadTask<UrlModel>> scooterResProvider;

  private Provider<ScooterDataStore> btScooterInfoRepositoryProvider;

  private Provider<ContractRepository> contractRepositoryProvider;

  private Provider<GtuViewModelFactory> landingViewModelProvider;

  private Provider<IntervalInfoSyncTask> intervalInfoSyncManagerProvider;

  private Provider<ScooterAbnormalRepository> scooterAbnormalRepositoryProvider;

  /**
   * Only consumed by scooterAbnormalViewModelProvider; no accessor returns it directly.
   */
  private Provider<ErrorCodeDetailMap> paymentModelProvider;

  private Provider<ScooterAbnormalViewModelFactory> scooterAbnormalViewModelProvider;

  private Provider<DefaultScooterImageResIdProviderImpl> scooterDefaultImageResIdProvider;

  /**
   * Kept after initialize so the uncached accessors (maintenance intervals, errors mapping) can
   * still reach the module.
   */
  private final ApplicationModule applicationModule;

  /**
   * Reached only through Builder.build, which guarantees a non-null module before initialize runs.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    initialize(applicationModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam) {
    this.webApiProvider = DoubleCheck.provider(WebApiFactory.create(applicationModuleParam));
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(applicationModuleParam));
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(applicationModuleParam));
    this.httpLoggingInterceptorProvider = DoubleCheck.provider(HttpLoggingInterceptorFactory.create(applicationModuleParam));
    this.goServerProvider = DoubleCheck.provider(GoServerFactory.create(applicationModuleParam, gsonProvider, httpLoggingInterceptorProvider));
    this.paymentConfigProvider = DoubleCheck.provider(PaymentConfigFactory.create(applicationModuleParam));
    this.scooterRepositoryProvider = DoubleCheck.provider(ScooterRepositoryFactory.create(applicationModuleParam));
    this.cacheHelperProvider = DoubleCheck.provider(CacheHelperFactory.create(applicationModuleParam));
    this.gtuServiceProvider = DoubleCheck.provider(GtuServiceFactory.create(applicationModuleParam, gsonProvider, httpLoggingInterceptorProvider));
    // gtuRepository needs gtuService and cacheHelper, so both of those lines must stay above this
    // one.
    this.gtuRepositoryProvider = DoubleCheck.provider(GtuRepositoryFactory.create(applicationModuleParam, gtuServiceProvider, cacheHelperProvider));
    this.scooterResProvider = DoubleCheck.provider(ScooterResProviderFactory.create(applicationModuleParam));
    this.btScooterInfoRepositoryProvider = DoubleCheck.provider(BTScooterInfoRepositoryFactory.create(applicationModuleParam));
    this.contractRepositoryProvider = DoubleCheck.provider(ContractRepositoryFactory.create(applicationModuleParam));
    // Both factories receive the same three cached providers, so the landing view model and the
    // interval sync task share one status view model, one BT scooter store and one contract
    // repository.
    this.landingViewModelProvider = DoubleCheck.provider(LandingViewModelProviderFactory.create(applicationModuleParam, gtuRepositoryProvider, btScooterInfoRepositoryProvider, contractRepositoryProvider));
    this.intervalInfoSyncManagerProvider = DoubleCheck.provider(IntervalInfoSyncManagerFactory.create(applicationModuleParam, gtuRepositoryProvider, btScooterInfoRepositoryProvider, contractRepositoryProvider));
    this.scooterAbnormalRepositoryProvider = DoubleCheck.provider(ScooterAbnormalRepositoryFactory.create(applicationModuleParam));
    // Unscoped: a new instance on every get()
    this.paymentModelProvider = ErrorCodeDetailMapFactory.create(applicationModuleParam);
    // paymentModelProvider is unscoped, but this DoubleCheck wrapper calls the factory's get() at
    // most once, so the abnormal view-model factory keeps a single ErrorCodeDetailMap for the life
    // of the component.
    this.scooterAbnormalViewModelProvider = DoubleCheck.provider(ScooterAbnormalViewModelProviderFactory.create(applicationModuleParam, scooterAbnormalRepositoryProvider, paymentModelProvider));
    this.scooterDefaultImageResIdProvider = DoubleCheck.provider(ScooterDefaultImageResIdProviderFactory.create(applicationModuleParam));
  }

  private App injectApp(App instance) {
    // The first get() creates the WebApiClient; later injections receive the same client.
    AppMembersInjector.injectMWebApi(instance, webApiProvider.get());
    return instance;
  }

  private WebApiTask2 injectLandingFragment(WebApiTask2 instance) {
    // Uses the same cached WebApiClient as injectApp, plus the cached Context.
    WebApiTaskMembersInjector.injectRepository(instance, webApiProvider.get());
    WebApiTaskMembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * Like the other provider-backed accessors, this returns the DoubleCheck-cached instance and
   * creates it only on the first call.
   */
  @Override
  public CacheHelper cacheHelper() {
    return cacheHelperProvider.get();
  }

  @Override
  public DefaultScooterHolder scooterRepository() {
    return scooterRepositoryProvider.get();
  }

  @Override
  public DownloadTask<UrlModel> IScooterResProvider() {
    return scooterResProvider.get();
  }

  @Override
  public ScooterDataStore getBTScooterInfoRepository() {
    return btScooterInfoRepositoryProvider.get();
  }

  @Override
  public ContractRepository getContractRepository() {
    return contractRepositoryProvider.get();
  }

  @Override
  public IntervalInfoSyncTask getIntervalInfoSyncManager() {
    return intervalInfoSyncManagerProvider.get();
  }

  @Override
  public GtuViewModelFactory getLandingViewModelProvider() {
    return landingViewModelProvider.get();
  }

  @Override
  public DefaultScooterImageResIdProviderImpl getScooterDefaultImageResIdProvider() {
    return scooterDefaultImageResIdProvider.get();
  }

  @Override
  public VmService goServer() {
    return goServerProvider.get();
  }

  @Override
  public Gson gson() {
    return gsonProvider.get();
  }

  @Override
  public ScooterStatusViewModel gtuRepository() {
    return gtuRepositoryProvider.get();
  }

  @Override
  public void inject(App app) {
    // Must run before App reads its web API field, because this component never calls it on its
    // own.
    injectApp(app);
  }

  @Override
  public void inject(WebApiTask2 landingFragment) {
    injectLandingFragment(landingFragment);
  }

  @Override
  public AlertPreferences paymentConfig() {
    return paymentConfigProvider.get();
  }

  @Override
  public MaintainIntervalFactory provideDayMaintainInterval() {
    // Not cached: each call builds fresh maintenance settings and asks DayMaintainIntervalFactory
    // again, so successive calls may return different objects.
    return DayMaintainIntervalFactory.create(applicationModule, MaintenanceSettingOutDataFactory.create(applicationModule));
  }

  @Override
  public ErrorsMapping provideErrorsMappingManager() {
    // Also uncached; every call goes through ErrorsMappingManagerFactory.
    return ErrorsMappingManagerFactory.create(applicationModule);
  }

  @Override
  public MaintainIntervalFactory provideMileageMaintainInterval() {
    // Uses the static proxy directly, since MileageMaintainIntervalFactory has no create method;
    // the module's provideMileageMaintainInterval runs on every call.
    return MileageMaintainIntervalFactory.proxyProvideMileageMaintainInterval(applicationModule, MaintenanceSettingOutDataFactory.create(applicationModule));
  }

  @Override
  public ScooterAbnormalRepository provideScooterAbnormalRepository() {
    return scooterAbnormalRepositoryProvider.get();
  }

  @Override
  public ScooterAbnormalViewModelFactory provideScooterAbnormalViewModelProvider() {
    return scooterAbnormalViewModelProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder module(ApplicationModule module) {
      // A null module fails here with NullPointerException, not later inside initialize.
      this.applicationModule = Preconditions.checkNotNull(module);
      return this;
    }

    public ApplicationComponent build() {
      // Throws IllegalStateException if module was never set, so a component never exists without
      // its module.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
