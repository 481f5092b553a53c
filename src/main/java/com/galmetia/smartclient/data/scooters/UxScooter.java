/*
 * Singleton "ux" series. It builds its supported DashBroad colour list with
 * UxDashBroadColorWrapper, together with BxNoFirmwareProvider's mode and the UUID support mode,
 * but converts single values with RxDashBroadColorWrapper. Colour support depends on app feature
 * 3, and enhancement TPMS data is a new UxEnhancementTpmsInfo on each call.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.RxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.UxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.UxEnhancementTpmsInfo;

import java.util.List;

import com.galmetia.smartclient.customize.CustomizeMgr;

import logging.Logger;

public class UxScooter extends BaseScooter {
    private static volatile UxScooter sInstance;

    private UxScooter() {
    }

    /**
     * Creates the instance on the first call only; the private constructor prevents any other
     * route.
     */
    static UxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "UxScooter");
            synchronized (UxScooter.class) {
                if (sInstance == null) {
                    sInstance = new UxScooter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "ux";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        return getSupportedDashBroadMode(new UxDashBroadColorWrapper(), new BxNoFirmwareProvider().getMode(), getDashBroadColorSupportModeFromUUID());
    }

    /**
     * Uses RxDashBroadColorWrapper's mapping, shared with Rx, Mx and Xx, unlike the mode list
     * above, which comes from UxDashBroadColorWrapper.
     */
    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return new RxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor dashBroadColor) {
        return new RxDashBroadColorWrapper().toValue(dashBroadColor);
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return CustomizeMgr.getInstance().isFeatureEnabled(3);
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo() {
        return new UxEnhancementTpmsInfo();
    }

}
