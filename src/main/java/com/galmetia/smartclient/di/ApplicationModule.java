/*
 * Supplies the objects of the app's Dagger graph. Two Retrofit services, one typed as ScooterApi
 * and one typed as VmService, share the singleton Gson and HTTP logging interceptor defined here.
 * The module keeps the App and a mock flag given at construction; the App backs Context and the
 * SharedPreferences lookups, and the flag picks the WebApiClient implementation. The maintenance
 * interval factories come from JSON settings held by AppConfig and fall back to default
 * constructors when none can be parsed.
 */
package com.galmetia.smartclient.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetia.contract.ContractRepository;
import app.download.resource.DownloadTask;
import app.log.AppLog;
import app.maintenance.MaintainIntervalFactory;
import app.scooter.cache.CacheHelper;
import app.scooter.cache.DefaultScooterHolder;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.btservice.BTScooterInfoRepository;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.cache.VmService;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebApiImpl;
import com.galmetia.smartclient.cache.WebApiMock;
import com.galmetia.smartclient.callback.CallbackHolder;
import com.galmetia.smartclient.customize.IntervalInfoSyncTask;
import com.galmetia.smartclient.data.repository.GalmetiaContractRepository;
import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import com.galmetia.smartclient.data.scooters.res.impl.DefaultScooterImageResIdProviderImpl;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.helper.json.ByteArrayTypeAdapter;
import com.galmetia.smartclient.helper.json.DateTimeTypeAdapter;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterImageProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ErrorCodeDetailMap;
import com.galmetia.smartclient.model.q.AlertPreferences;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import com.galmetia.uilibgtc.landing.GtuViewModelFactory;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModelFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import androidx.annotation.Nullable;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.joda.time.DateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import scooter.api.ScooterApi;
import scooter.state.ConnectionType;

@Module
public class ApplicationModule {
    /**
     * Log tag used only by maintenanceSettingOutData.
     */
    private static final String TAG = "ApplicationModule";
    private static final String PAYMENT_SHAREDPREF = "payment";
    /**
     * Source of every Context and SharedPreferences lookup in this module; it is also the object
     * bound as Context.
     */
    private App mApp;
    /**
     * Read once, when provideWebApi first runs; switching modes needs a new module and component.
     */
    private boolean mMockMode;

    public ApplicationModule(App app, boolean mockMode) {
        mApp = app;
        mMockMode = mockMode;
    }

    @Provides
    @Singleton
    CallbackHolder provideScooterStateHandler() {
        // A single shared holder, created for the REMOTE connection type.
        return new CallbackHolder(ConnectionType.REMOTE);
    }

    @Provides
    @Singleton
    HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        // Sends each OkHttp log line to AppLog under the tag "OkHttp"; at BODY level that covers
        // request and response lines, headers and full bodies.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> AppLog.debugTagged("OkHttp", message));
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    @Provides
    @Singleton
    Gson provideGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields annotated @Expose are read from or written to JSON, so model fields without
        // the annotation stay at their defaults after parsing.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        // The Gson returned below carries both custom adapters, one for DateTime and one for
        // byte[].
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter()).create();
        gsonBuilder.registerTypeAdapter(byte[].class, new ByteArrayTypeAdapter()).create();
        return gsonBuilder.create();
    }

    @Provides
    @Singleton
    ScooterStatusViewModel provideGtuRepository(ScooterApi gtuService, CacheHelper cacheHelper) {
        return new ScooterStatusViewModel(gtuService, cacheHelper);
    }

    @Provides
    @Singleton
    ScooterApi provideGtuService(Gson gson, HttpLoggingInterceptor httpLoggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The connect timeout is short (2 s) while reads may take up to 30 s; the VmService client
        // further down keeps OkHttp's default timeouts.
        builder.connectTimeout(2, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        builder.addInterceptor(httpLoggingInterceptor);
        OkHttpClient client = builder.build();

        // Picks the first fixed base URL when Utils.getServerType() returns 0 and the second for
        // any other value; the preference below can replace either one.
        String debugMsg = (Utils.getServerType() == 0) ? "https://tlm-dev.example/" : "https://tlm-prod.example/";
        // A debug setting may point the telematics service at another host (e.g. a local replacement).
        debugMsg = mApp.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Debug_gtu_host", debugMsg);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit requires the base URL to end in "/", so a stored override without the trailing
        // slash makes this call throw IllegalArgumentException.
        retrofitBuilder.baseUrl(debugMsg);
        retrofitBuilder.client(client);

        // Responses are parsed with the shared @Expose-only Gson, so ScooterApi response models
        // need @Expose on each field that should be filled.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        // Lets ScooterApi methods return RxJava 2 types instead of plain Call objects.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();
        // Retrofit builds a proxy implementing ScooterApi; because the provider is @Singleton, the
        // host is fixed when the proxy is first requested.
        return retrofit.create(ScooterApi.class);
    }

    @Provides
    @Singleton
    DefaultScooterHolder provideScooterRepository() {
        // Reuses the object's own INSTANCE, so injected and directly referenced uses share one
        // holder.
        return DefaultScooterHolder.INSTANCE;
    }

    @Provides
    @Singleton
    ScooterServiceBinder provideScooterBTServiceBinder() {
        return ScooterServiceBinder.getInstance();
    }

    @Provides
    @Singleton
    @Named("GalmetiaContractRepo")
    ContractRepository getContractRepository() {
        return new GalmetiaContractRepository();
    }

    @Provides
    @Singleton
    AlertPreferences providePaymentConfig() {
        Context context = mApp.getApplicationContext();
        // Preferences are read from a private file whose name is this literal string, and they are
        // handed to AlertPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences("PAYMENT_SHAREDPREF", Context.MODE_PRIVATE);
        return new AlertPreferences(sharedPreferences);
    }

    @Provides
    @Singleton
    VmService provideGoServer(Gson gson, HttpLoggingInterceptor httpLoggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpLoggingInterceptor);
        OkHttpClient client = builder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The host is read from AppConfig only when the singleton is first created; later changes
        // to that setting do not reach this instance.
        retrofitBuilder.baseUrl(AppConfig.getInstance().getDebugServiceHost());
        retrofitBuilder.client(client);

        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(VmService.class);
    }

    @Provides
    @Singleton
    DefaultScooterImageResIdProviderImpl getScooterDefaultImageResIdProvider() {
        return new DefaultScooterImageResIdProviderImpl();
    }

    /**
     * Unscoped, so each injection gets a fresh ErrorCodeDetailMap; ScooterAbnormalViewModelFactory
     * receives its own.
     */
    @Provides
    com.galmetia.smartclient.model.ErrorCodeDetailMap provideIErrorCodeDetailMap() {
        return new ErrorCodeDetailMap();
    }

    @Provides
    @Singleton
    CacheHelper provideCacheHelper() {
        // An anonymous subclass with no overrides, built on the App.
        return new CacheHelper(mApp) {
        };
    }

    @Provides
    ErrorsMapping provideErrorsMappingManager() {
        return ErrorsMapping.getInstance();
    }


    @Provides
    @Singleton
    Context provideContext() {
        // The Context binding is the App itself, so anything injected with Context gets an
        // application-wide context and not an Activity.
        return mApp;
    }

    @Provides
    @Singleton
    @Named("BTScooterInfoRepository")
    ScooterDataStore provideBTScooterInfoRepository() {
        return new BTScooterInfoRepository();
    }

    @Provides
    @Singleton
    WebApiClient provideWebApi() {
        WebApiClient client;
        // A true mock flag yields WebApiMock and false yields WebApiImpl; the choice is cached
        // with the singleton.
        if (mMockMode)
            client = new WebApiMock();
        else
            client = new WebApiImpl();
        return client;
    }

    @Provides
    @Nullable
    GetMaintenanceSettingOutData maintenanceSettingOutData() {
        String config = AppConfig.getInstance().getMaintenanceSetting();
        // Logs the raw stored JSON string, or "null" when nothing is stored.
        AppLog.debugTagged(TAG, "Config.inst().getMaintenanceResult() : " + config);
        GetMaintenanceSettingOutData configModel = null;
        if (config != null) {
            try {
                configModel = GetMaintenanceSettingOutData.fromJson(config);
            } catch (Exception e) {
                AppLog.debugTagged(TAG, "GetMaintenanceSettingOutData : " + e.getMessage());
            }
        }
        return configModel;
    }

    @Provides
    @Named("DayMaintainInterval")
    MaintainIntervalFactory provideDayMaintainInterval(@Nullable GetMaintenanceSettingOutData configModel) {
        MaintainIntervalFactory f;
        // With no stored settings, DayFactory's no-arg defaults apply; otherwise it takes the
        // first interval, the repeat interval and the condition days from the config in that
        // order.
        if (configModel == null) {
            f = new MaintainIntervalFactory.DayFactory();
        } else {
            f = new MaintainIntervalFactory.DayFactory(configModel.DaysFirstInterval, configModel.DaysInterval, configModel.ConditionDays);
        }
        return f;
    }

    @Provides
    @Named("MileageMaintainInterval")
    MaintainIntervalFactory provideMileageMaintainInterval(@Nullable GetMaintenanceSettingOutData configModel) {
        MaintainIntervalFactory f;
        // Same fallback rule as the day interval, using the mileage fields (first interval, repeat
        // interval, condition mileage).
        if (configModel == null) {
            f = new MaintainIntervalFactory.MileageFactory();
        } else {
            f = new MaintainIntervalFactory.MileageFactory(configModel.MileageFirstInterval, configModel.MileageInterval, configModel.ConditionMileage);
        }
        return f;
    }

    @Provides
    @Singleton
    DownloadTask<UrlModel> providerScooterResProvider() {
        return new ScooterImageProvider();
    }

    @Provides
    @Singleton
    IntervalInfoSyncTask provideIntervalInfoSyncManager(ScooterStatusViewModel gtuRepository, @Named("BTScooterInfoRepository") ScooterDataStore btScooterInfoRepository, @Named("GalmetiaContractRepo") ContractRepository contractRepository) {
        // Built from the same three singletons that provideLandingViewModelProvider receives, so
        // the sync task and the landing view models share their state.
        return new IntervalInfoSyncTask.TaskFactory(gtuRepository, btScooterInfoRepository, contractRepository).getTask();
    }

    @Provides
    @Singleton
    ScooterAbnormalRepository provideScooterAbnormalRepository() {
        return new ScooterAbnormalRepository();
    }

    @Provides
    @Singleton
    GtuViewModelFactory provideLandingViewModelProvider(ScooterStatusViewModel repo, @Named("BTScooterInfoRepository") ScooterDataStore scooterRepository, @Named("GalmetiaContractRepo") ContractRepository contractRepository) {
        // Receives the BT-qualified ScooterDataStore and the GalmetiaContractRepo-qualified
        // repository; the qualifiers must match those on the providers above.
        return new GtuViewModelFactory(repo, scooterRepository, contractRepository);
    }

    @Provides
    @Singleton
    ScooterAbnormalViewModelFactory provideScooterAbnormalViewModelProvider(ScooterAbnormalRepository repo, ErrorCodeDetailMap errorCodeDetailMap) {
        // The error-code map passed in here is a new unscoped instance, while the repository is
        // the shared singleton.
        return new ScooterAbnormalViewModelFactory(repo, errorCodeDetailMap);
    }
}
