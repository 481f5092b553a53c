/*
 * Singleton "mx" series. Its supported DashBroad colours come from RxDashBroadColorWrapper
 * combined with BxNoFirmwareProvider's mode and the UUID-derived support mode, and values convert
 * through the same Rx wrapper. Colour support depends on app feature 3, and enhancement TPMS data
 * comes from MxEnhancementTpmsInfo.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.RxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.tpms.MxEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

import com.galmetia.smartclient.customize.CustomizeMgr;

import logging.Logger;

public class MxScooter extends BaseScooter {
    private static MxScooter sInstance;

    private MxScooter() {
    }

    /**
     * Creates the instance on first use and returns it on every later call; the constructor is
     * private.
     */
    static MxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "MxScooter");
            synchronized (MxScooter.class) {
                sInstance = new MxScooter();
            }
        }
        return sInstance;
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo() {
        return new MxEnhancementTpmsInfo();
    }

    @Override
    public String getSeriesName() {
        return "mx";
    }

    /**
     * Hands BaseScooter's overload three inputs: the wrapper, the mode from a fresh
     * BxNoFirmwareProvider, and getDashBroadColorSupportModeFromUUID().
     */
    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        return getSupportedDashBroadMode(new RxDashBroadColorWrapper(), new BxNoFirmwareProvider().getMode(), getDashBroadColorSupportModeFromUUID());
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return CustomizeMgr.getInstance().isFeatureEnabled(3);
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return new RxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor dashBroadColor) {
        return new RxDashBroadColorWrapper().toValue(dashBroadColor);
    }

}
