/*
 * Refreshes the landing view model's Bluetooth connection flag, scooter state and scooter mode
 * whenever either of the two Bluetooth connection-state keys changes.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.log.AppLog;

import java.util.Arrays;
import java.util.List;

public class BtConnectionChangedHandler extends MultiKeyEventHandler<LandingViewModel> {

    public BtConnectionChangedHandler() {
        this(Arrays.asList("AppSettings_BTClientConnectionState", "AppSettings_BLEClientConnectionState"));
    }

    private BtConnectionChangedHandler(@androidx.annotation.NonNull List<String> sharePreferenceKeys) {
        super(sharePreferenceKeys);
    }

    /**
     * Returns what AppConfig.isBluetoothNotReady reports, unchanged.
     */
    public boolean isBluetoothConnected() {
        return AppConfig.isBluetoothNotReady();
    }

    /**
     * The connected flag needs both the AppConfig Bluetooth check and
     * SettingsPage2.isKeyChangedOrUnsupported to be true; for example, true and false give false.
     * Without a view model nothing is set and only a log line is written.
     */
    @Override
    public void onValueChanged(LandingViewModel viewModel) {
        boolean isChangeKeySuccess = SettingsPage2.isKeyChangedOrUnsupported();
        if (viewModel != null) {
            viewModel.setBtConnected(isBluetoothConnected() && isChangeKeySuccess);
            viewModel.setBtScooterState(BluetoothHelper.getScooterState());
            viewModel.setScooterMode(ScooterFactory.getScooter().findScooterSupportMode());

        } else {
            AppLog.debugTagged("BtConnectionChangedHandler", "handle ViewModel is Null do nothing");
        }
    }
}
