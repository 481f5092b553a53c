/*
 * Declares the process-wide Dagger graph assembled from ApplicationModule and AppModule. The two
 * inject methods fill the members of App and WebApiTask2, and the remaining methods let code
 * outside injection pull objects from the graph. Bindings marked @Singleton are shared by every
 * caller of one component instance.
 */
package com.galmetia.smartclient.di;

import com.galmetia.contract.ContractRepository;
import app.di.AppModule;
import app.download.resource.DownloadTask;
import app.maintenance.MaintainIntervalFactory;
import app.scooter.cache.CacheHelper;
import app.scooter.cache.DefaultScooterHolder;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.cache.VmService;
import com.galmetia.smartclient.customize.IntervalInfoSyncTask;
import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import com.galmetia.smartclient.data.scooters.res.impl.DefaultScooterImageResIdProviderImpl;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.model.q.AlertPreferences;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.uilibgtc.landing.GtuViewModelFactory;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModelFactory;
import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class, AppModule.class})
public interface ApplicationComponent {
    // Members injection: the App's @Inject members are only set once this has run, so they must
    // not be read before the call.
    void inject (App app);
    void inject (WebApiTask2 task);
    Gson gson();
    ScooterStatusViewModel gtuRepository();
    DefaultScooterHolder scooterRepository();
    // The @Named value must match the provider's qualifier exactly, because Dagger pairs bindings
    // by type plus qualifier when it generates the component.
    @Named("GalmetiaContractRepo") ContractRepository getContractRepository();
    AlertPreferences paymentConfig();
    VmService goServer();
    DefaultScooterImageResIdProviderImpl getScooterDefaultImageResIdProvider();
    // The provider is unscoped, so every call goes back to ErrorsMapping.getInstance().
    ErrorsMapping provideErrorsMappingManager();
    GtuViewModelFactory getLandingViewModelProvider();
    @Named("BTScooterInfoRepository") ScooterDataStore getBTScooterInfoRepository();
    CacheHelper cacheHelper();
    // Both interval bindings are unscoped, so each call re-reads the stored maintenance setting
    // and returns a new factory; settings stored later take effect on the next call.
    @Named("DayMaintainInterval") MaintainIntervalFactory provideDayMaintainInterval();
    @Named("MileageMaintainInterval") MaintainIntervalFactory provideMileageMaintainInterval();
    DownloadTask<UrlModel> IScooterResProvider();
    IntervalInfoSyncTask getIntervalInfoSyncManager();
    ScooterAbnormalRepository provideScooterAbnormalRepository();
    ScooterAbnormalViewModelFactory provideScooterAbnormalViewModelProvider();
}
