/*
 * Describes the PV series with series name "pvx", otherwise behaving like PxScooter. Colors are
 * filtered against the current firmware's support list and convert through the wrapper shared by P
 * and J models, while tire-pressure info and capability checks are inherited.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.PxJxDashBroadColorWrapper;

import java.util.List;

import app.log.AppLog;

public class PVxScooter extends BaseScooter {
    private static PVxScooter sInstance;

    private PVxScooter() {
    }

    static PVxScooter getInstance() {
        // The debug log is written only on the path that creates a new instance.
        if (sInstance == null) {
            AppLog.debug("[PVxScooter] getInstance:PVxScooter()");
            synchronized (PVxScooter.class) {
                sInstance = new PVxScooter();
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName() {
        return "pvx";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode() {
        // Candidates are config mode ids, sorted and kept only where the firmware's support list
        // has the mapped color.
        return getSupportedDashBroadMode(new PxJxDashBroadColorWrapper());
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value) {
        return new PxJxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor color) {
        return new PxJxDashBroadColorWrapper().toValue(color);
    }
}
