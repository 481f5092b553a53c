/*
 * Singleton "jf" series whose DashBroad colour handling all goes through
 * PxJxDashBroadColorWrapper: listing supported modes, turning a value into a DashBroadColor and
 * back. Enhancement TPMS data comes from JfEnhancementTpmsInfo. The default TPMS info and colour
 * support are inherited from BaseScooter.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.PxJxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.tpms.JfEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

import logging.Logger;

public class JfScooter extends BaseScooter {
    private static JfScooter sInstance;

    private JfScooter() {
    }

    /**
     * Lazily builds the single instance on the first call, then keeps returning it.
     */
    static JfScooter getInstance() {
        if (sInstance == null) {
            Logger.d(TAG, "JfScooter");
            synchronized (JfScooter.class) {
                sInstance = new JfScooter();
            }
        }
        return sInstance;
    }

    /**
     * Returns a new JfEnhancementTpmsInfo on every call rather than a cached one.
     */
    @Override
    protected TpmsInfo getEnhancementTpmsInfo() {
        return new JfEnhancementTpmsInfo();
    }

    @Override
    public String getSeriesName() {
        return "jf";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        return getSupportedDashBroadMode(new PxJxDashBroadColorWrapper());
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return new PxJxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor dashBroadColor) {
        return new PxJxDashBroadColorWrapper().toValue(dashBroadColor);
    }
}
