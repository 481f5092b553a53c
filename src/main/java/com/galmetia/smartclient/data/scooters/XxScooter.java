/*
 * Singleton "xx" series that customises only DashBroad colours. It uses RxDashBroadColorWrapper
 * both for the mode list, together with BxNoFirmwareProvider's mode and the UUID support mode, and
 * for value conversion. Colour support and TPMS info are left to BaseScooter.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.RxDashBroadColorWrapper;

import java.util.List;

import logging.Logger;

public class XxScooter extends BaseScooter {
    private static XxScooter sInstance;

    private XxScooter() {
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    static XxScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "XxScooter");
            synchronized (XxScooter.class) {
                if (sInstance == null) {
                    sInstance = new XxScooter();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "xx";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        return getSupportedDashBroadMode(
                new RxDashBroadColorWrapper(), new BxNoFirmwareProvider().getMode(), getDashBroadColorSupportModeFromUUID());
    }

    /**
     * A fresh wrapper is created for each conversion. getDashBroadModeSettingValue below maps in
     * the opposite direction with the same wrapper type.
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
