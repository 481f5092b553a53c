/*
 * Resyncs the landing view model when the default scooter setting changes. It first sets the
 * scooter id and name, GTU flag, connection flag and mode synchronously from AppConfig and the
 * current scooter. It then starts an asynchronous pairing check, whose result sets the ready flag
 * and, when paired, the scooter state.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.log.AppLog;

import java.util.concurrent.TimeUnit;

public class DefScooterChangeHandler extends SingleKeyEventHandler<LandingViewModel> {

    public DefScooterChangeHandler() {
        super("AppSettings_DefScooter");
    }

    @Override
    public void onValueChanged(LandingViewModel landingViewModel){
        String TAG = "OnDefScooterChangeHandler";

        boolean isChangeKeySuccess = SettingsPage2.isKeyChangedOrUnsupported();
        AppLog.debugTagged(TAG, "<======= onChanged =======> \n " +
                "Plate : " + AppConfig.getInstance().getPlate() + "\n " +
                "MarketName : " + AppConfig.getInstance().getDefScooterMarketingName() +"\n "+
                "Support LTEKit : " + ScooterFactory.getScooter().isSupportGtu() +"\n "+
                "BT Connected : " + AppConfig.isBluetoothNotReady()+"\n "+
                "isChangeKeySuccess : " + isChangeKeySuccess +  "\n "+
                "Find Scooter Support Mode : "+ScooterFactory.getScooter().findScooterSupportMode());

        // Id and name come from the default scooter and are left untouched when none is set; the
        // remaining fields are always written.
        if (AppConfig.getInstance().getDefScooter() != null) {
            landingViewModel.setScooterId(AppConfig.getInstance().getPlate());
            landingViewModel.setScooterName(AppConfig.getInstance().getDefScooterMarketingName());
        }
        // The GTU flag written here is what SecurityBoostEnableHandler later reads through
        // isGtuActive to pick the control bar type.
        landingViewModel.setGtuActive(ScooterFactory.getScooter().isSupportGtu());
        // Set to connected only when both the AppConfig Bluetooth check and the change-key check
        // are true.
        landingViewModel.setBtConnected(AppConfig.isBluetoothNotReady() && isChangeKeySuccess);
        landingViewModel.setScooterMode(ScooterFactory.getScooter().findScooterSupportMode());

        // The pairing query starts 2000 ms after subscription, runs on the IO scheduler and
        // delivers on the main thread, so the view model is updated there. An error is only logged
        // and leaves the ready flag as it was.
        ScooterTaskProvider.isBtPaired()
                .delaySubscription(2000L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(isPaired -> AppLog.debugTagged(TAG, "Scooter is " + (isPaired ? "" : "not ") + "paired"))
                .subscribe(
                        isPaired -> {
                            landingViewModel.setBtReady(isPaired);
                            if(isPaired) landingViewModel.setBtScooterState(BluetoothHelper.getScooterState());
                        },
                        throwable -> AppLog.debugTagged(TAG, "CheckIsBTPaired error : " + throwable.getMessage()
                        ));
    }
}
