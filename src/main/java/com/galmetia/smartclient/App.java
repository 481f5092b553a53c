/*
 * Application class that builds the dependency component, installs logging, crash and RxJava error
 * handling, and prepares widget data before any screen runs. onCreate sets the static instance and
 * component first, then injects the web client and loads the app config, and the static getters
 * hand these out to the rest of the app. The last seen locale and uiMode are kept between
 * configuration callbacks, so widgets are asked to redraw only when one of them changes.
 */
package com.galmetia.smartclient;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.galmetia.smartclient.appwidget.WidgetDataRepository;
import com.galmetia.smartclient.appwidget.WidgetHelper;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.di.ApplicationModule;
import com.galmetia.smartclient.di.DaggerApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Locale;

import javax.inject.Inject;

import app.log.AppLog;
import app.log.ExceptionHandler;

/**
 * Application,
 * Initialize the basic configuration of APP
 */
public class App extends MultiDexApplication {

    private static final String TAG = "App";
    /**
     * Null until onCreate builds it, so getDIComponent must only be called after application
     * start.
     */
    private static ApplicationComponent sComponent;

    @Inject
    WebApiClient mWebApi;

    public static ApplicationComponent getDIComponent() {
        return sComponent;
    }

    private static App sInstance;

    /**
     * The running application, set at the start of onCreate.
     */
    public static Context getContext() {
        return sInstance;
    }

    private void handleRxException(Throwable throwable) {
        AppLog.debugTagged(TAG, "RxJavaPlugins onError : " + throwable);
    }

    private void onHandleUncaughtException(Thread t, Throwable e) {
        AppLog.logCrash(t, e);
    }

    public WebApiClient getWebApi() {
        return mWebApi;
    }

    private Locale currentLocale;
    private int currentUIMode;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLog.debugTagged(TAG, "onConfigurationChanged : " + newConfig);

        // Compares the whole uiMode value, so a change in any of its bits counts, not only a
        // change in the night bits.
        final boolean nightChanged = currentUIMode != newConfig.uiMode;
        // A null previous locale counts as changed only if the new one is set; otherwise equals
        // decides, e.g. en_US to fr_FR gives true.
        final boolean localChanged = currentLocale == null ? newConfig.locale != null : !currentLocale.equals(newConfig.locale);

        AppLog.debugTagged(TAG, "Are NightMode changed : " + nightChanged + ", Last NightMode : " + nightModeString(currentUIMode) + ", current Night Mode : " + nightModeString(newConfig.uiMode));
        AppLog.debugTagged(TAG, "Are Local changed : " + localChanged + ", Last local : " + currentLocale + ", current local : " + newConfig.locale);
        // Both the INFO and the CONTROL update are broadcast, so both kinds of widget content
        // redraw with the new theme or language.
        if (nightChanged || localChanged) {
            sendBroadcast(WidgetHelper.createUpdateIntent(this, WidgetHelper.UpdateType.INFO));
            sendBroadcast(WidgetHelper.createUpdateIntent(this, WidgetHelper.UpdateType.CONTROL));
        }
        // Stored after the comparison, so the next callback compares against this configuration.
        currentLocale = newConfig.locale;
        currentUIMode = newConfig.uiMode;
    }

    private String nightModeString(int nightMode) {
        // Masks out the non-night bits, e.g. uiMode 0x21 (night yes plus normal type) gives
        // UI_MODE_NIGHT_YES.
        switch (nightMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                return "UI_MODE_NIGHT_NO";
            case Configuration.UI_MODE_NIGHT_YES:
                return "UI_MODE_NIGHT_YES";
            default:
                return "UI_MODE_NIGHT_UNDEFINED";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getContext works for anything called later in this method.
        sInstance = this;
        ExceptionHandler.init(this);
        AppLog.setEnabled(true);

        DaggerApplicationComponent.Builder appComponentBuilder = DaggerApplicationComponent.builder();
        appComponentBuilder.module(new ApplicationModule(this, false));
        sComponent = appComponentBuilder.build();
        WidgetDataRepository.INSTANCE.initialize(this);
        WidgetHelper.INSTANCE.setWidgetClassProvider(() -> MainActivity.class);

        // A failed injection is only logged and may leave mWebApi unset for getWebApi.
        try {
            sComponent.inject(this);
        } catch (Exception e) {
            AppLog.warn("[App] inject fail. " + e);
        }

        Context context = getApplicationContext();
        AppConfig.getInstance().init(context);

        Thread.getDefaultUncaughtExceptionHandler();

        // RxJava error handle.
        RxJavaPlugins.setErrorHandler(this::handleRxException);

        // Remember the initial locale and UI mode
        currentLocale = context.getResources().getConfiguration().locale;
        currentUIMode = context.getResources().getConfiguration().uiMode;


        ApplicationComponent applicationComponent = App.getDIComponent();
        // Requests the repository from the component during startup; the returned object is not
        // kept here.
        applicationComponent.provideScooterAbnormalRepository();
    }
}
