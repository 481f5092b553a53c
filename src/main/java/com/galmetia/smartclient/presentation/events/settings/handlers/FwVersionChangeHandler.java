/*
 * Recomputes the scooter mode on the landing view model when the scooter firmware version key
 * changes, logging the current firmware first.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.log.AppLog;

public class FwVersionChangeHandler extends SingleKeyEventHandler<LandingViewModel> {

    public FwVersionChangeHandler() {
        super("AppSettings_Scotter_FWver");
    }

    @Override
    public void onValueChanged(LandingViewModel viewModel) {
        String TAG = "FwVersionDataChangeHandler";
        AppLog.debugTagged(TAG, "onChanged <== " + FirmwareFactory.getFirmware() + "==>");
        // The mode comes from the current scooter's supported mode, not from the firmware object
        // logged above.
        viewModel.setScooterMode(ScooterFactory.getScooter().findScooterSupportMode());
    }
}
