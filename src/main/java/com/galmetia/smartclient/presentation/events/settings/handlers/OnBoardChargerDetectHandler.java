/*
 * Posts the on-board charger status to the landing view model whenever the charger-detect,
 * charging-errors or charging-warnings key changes. The status is ObcNormal unless the detect
 * value is 1 and the Bluetooth check passes. Only then are the stored error and warning arrays
 * converted, and an error takes precedence over a warning.
 */
package com.galmetia.smartclient.presentation.events.settings.handlers;

import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.uilibgtc.landing.LandingViewModel;

import app.util.ExtensionFunctionsKt;
import scooter.convert.IntArrayConverter;
import app.log.AppLog;
import app.maintenance.ObcAbnormal;

import org.joda.time.DateTime;

import java.util.Arrays;

public class OnBoardChargerDetectHandler extends MultiKeyEventHandler<LandingViewModel> {

    private static String TAG = "OnBroadChargerDetectHandler";

    public OnBoardChargerDetectHandler() {
        super(Arrays.asList(
                "AppSettings_onboard_charger_detect",
                "AppSettings_onboard_charging_errors",
                "AppSettings_onboard_charging_warnings"
        ));
    }

    public boolean isBluetoothConnected() {
        return AppConfig.isBluetoothNotReady();
    }

    /**
     * Entry point used by the dispatcher. It logs every key it receives, matched or not, before
     * the key filter in dispatch.
     */
    public void handleKeyChange(String sharePreferenceKey, LandingViewModel viewModel) {
        AppLog.debugTagged(TAG, "onChange " + sharePreferenceKey);
        super.dispatch(sharePreferenceKey, viewModel);
    }

    @Override
    public void onValueChanged(LandingViewModel viewModel) {
        AppConfig config = AppConfig.getInstance();

        AppLog.debugTagged(TAG, "OnBoardChargerDetect : " + config.getOnboardChargerDetect());
        AppLog.debugTagged(TAG, "isBTConnected : " + AppConfig.isBluetoothNotReady());
        AppLog.debugTagged(TAG, "config warning : " + ExtensionFunctionsKt.toBracketString(config.getOnboardChargingWarnings()));
        AppLog.debugTagged(TAG, "config error : " + ExtensionFunctionsKt.toBracketString(config.getOnboardChargingErrors()));

        boolean isDetected = isChargerDetected(config.getOnboardChargerDetect());
        boolean isBtConnect = isBluetoothConnected();

        // Example: detect 1 with the Bluetooth check true makes shouldCheckErrors false, so the
        // arrays are inspected; detect 0 posts ObcNormal with the current time without reading
        // them.
        if (shouldCheckErrors(isDetected, isBtConnect)) {
            viewModel.getLastUpdateLive().postValue(new ObcAbnormal.ObcNormal(DateTime.now()));
        } else {
            AppLog.debugTagged(TAG, "check error/warning");
            ObcAbnormal error = IntArrayConverter.INSTANCE.wrap(config.getOnboardChargingErrors());
            ObcAbnormal warn = IntArrayConverter.INSTANCE.wrap(config.getOnboardChargingWarnings());
            // An error wins even when a warning is also present; anything else posts ObcNormal.
            if (error instanceof ObcAbnormal.ObcError) {
                viewModel.getLastUpdateLive().postValue(error);
            } else if (warn instanceof ObcAbnormal.ObcWarning) {
                viewModel.getLastUpdateLive().postValue(warn);
            } else {
                viewModel.getLastUpdateLive().postValue(new ObcAbnormal.ObcNormal(DateTime.now()));
            }
        }
    }

    /**
     * Only the exact value 1 counts; 0, 2 and negative values do not.
     */
    public static boolean isChargerDetected(int obcInt) {
        return obcInt == 1;
    }

    public boolean shouldCheckErrors(boolean isChargerDetected, boolean isBtConnected) {
        return !isChargerDetected || !isBtConnected;
    }

}
