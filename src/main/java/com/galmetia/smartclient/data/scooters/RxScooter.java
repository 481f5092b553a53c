/*
 * Singleton "rx" series that owns RxDashBroadColorWrapper's mapping, which Mx, Ux and Xx reuse for
 * value conversion. It lists supported colours from that wrapper plus BxNoFirmwareProvider's mode
 * and the UUID support mode, and gates colour support on app feature 3. Enhancement TPMS data is a
 * new RxEnhancementTpmsInfo per call.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.RxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.tpms.RxEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

import com.galmetia.smartclient.customize.CustomizeMgr;

import logging.Logger;

public class RxScooter extends BaseScooter {
    private static RxScooter sInstance;

    private RxScooter() {
    }

    /**
     * Lazily creates the one instance; every later call gets the same object back.
     */
    static RxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "RxScooter");
            synchronized (RxScooter.class) {
                sInstance = new RxScooter();
            }
        }
        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "rx";
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo() {
        return new RxEnhancementTpmsInfo();
    }

    /**
     * The mode list is computed on each call, since the firmware mode and UUID support mode are
     * fetched afresh every time.
     */
    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        return getSupportedDashBroadMode(new RxDashBroadColorWrapper(), new BxNoFirmwareProvider().getMode(), getDashBroadColorSupportModeFromUUID());
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return CustomizeMgr.getInstance().isFeatureEnabled(3);
    }

    /**
     * A new wrapper is made per conversion, and getDashBroadModeSettingValue below applies the
     * same mapping in the opposite direction.
     */
    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return new RxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor dashBroadColor) {
        return new RxDashBroadColorWrapper().toValue(dashBroadColor);
    }

}
