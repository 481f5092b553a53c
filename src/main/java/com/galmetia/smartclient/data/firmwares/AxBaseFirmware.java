/*
 * Capability profile built on the defaults that switches on dashboard color selection and
 * turn-assist light modes, including the breathing mode. FirmwareFactory hands out its shared
 * instance for Ax firmware that passes neither of the Ax version checks. Every other query falls
 * through to the defaults.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.enums.TurnAssistLightMode;

import java.util.Arrays;
import java.util.List;

class AxBaseFirmware extends BaseFirmware {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully built
     * object.
     */
    private static volatile AxBaseFirmware sInstance;

    protected AxBaseFirmware() {
        super();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the object exists, and the inner
     * test stops two racing threads from each building one.
     */
    static AxBaseFirmware getInstance() {
        if (AxBaseFirmware.sInstance == null) {
            synchronized (AxBaseFirmware.class) {
                if (AxBaseFirmware.sInstance == null) {
                    AxBaseFirmware.sInstance = new AxBaseFirmware();
                }
            }
        }
        return AxBaseFirmware.sInstance;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        return Arrays.asList(DashBroadColor.GALMETIA,
                DashBroadColor.THROTTLE,
                DashBroadColor.BATTERY,
                DashBroadColor.PERSONALIZE,
                DashBroadColor.LOOP,
                DashBroadColor.SHOWOFF);
    }

    @Override
    public List<TurnAssistLightMode> getTurnAssistLightModes() {
        return Arrays.asList(
                TurnAssistLightMode.NightMode,
                TurnAssistLightMode.TurnMode,
                TurnAssistLightMode.BreathingMode
        );
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

    @Override
    public boolean isTurnAssistLightModeSupported() {
        return true;
    }

    @Override
    public boolean isTurnAssistLightModeBreathingLightSupported() {
        return true;
    }
}
