/*
 * Rechecks Bluetooth pairing when the BLE paired-notify key or the change-key data key changes,
 * then updates the landing view model's ready and connected flags from the result.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.log.AppLog;

import java.util.Arrays;

public class PairedStateChangeHandler extends MultiKeyEventHandler<LandingViewModel> {

    public PairedStateChangeHandler() {
        super(Arrays.asList("AppSettings_BlePairedNotify", "AppSettings_ChangeKey_KeyData"));
    }

    @Override
    public void onValueChanged(LandingViewModel landingViewModel) {
        String TAG = "OnPairedStateChangeHandler";
        AppLog.debugTagged(TAG, "<======= onChanged =======> \n " +
                "isBlePairedNotify : " + AppConfig.getInstance().isBlePairedNotify());

        // The result arrives in a callback; errors are logged and clear the ready and connected flags.
        ScooterTaskProvider.isBtPaired()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        isPaired -> {
                            // The connected flag is written only when paired, and then needs both
                            // the AppConfig Bluetooth check and the change-key check. When not
                            // paired it keeps its previous value while ready becomes false.
                            // Example: paired, Bluetooth check true and change-key false give
                            // ready true and connected false.
                            landingViewModel.setBtReady(isPaired);
                            boolean btConnected = AppConfig.isBluetoothNotReady();
                            boolean isChangeKeySuccess = SettingsPage2.isKeyChangedOrUnsupported();

                            boolean isBTConnected = btConnected && isChangeKeySuccess;
                            // The logged Bluetooth value is read again from AppConfig, so it can
                            // differ from the one used above.
                            AppLog.debugTagged(TAG, "isPaired <" + isPaired + "> " +
                                    "btConnected<" + AppConfig.isBluetoothNotReady() + "> " +
                                    "isChangeKeySuccess<" + isChangeKeySuccess +">");

                            AppLog.debugTagged(TAG, "Real Bt Connect need change key success : " + (isPaired && isBTConnected));
                            if(isPaired)  landingViewModel.setBtConnected(isBTConnected);
                        },
                        throwable -> {
                            AppLog.debugTagged(TAG, "isBtPaired failed : " + throwable);
                            landingViewModel.setBtReady(false);
                            landingViewModel.setBtConnected(false);
                        }
                );
    }

}
