/*
 * Describes the P series with series name "px". Dashboard colors come from config mode ids
 * filtered against the current firmware's support list and convert through the wrapper shared with
 * the J and PV models. All other behavior is inherited from BaseScooter.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.PxJxDashBroadColorWrapper;

import java.util.List;

import app.log.AppLog;

public class PxScooter extends BaseScooter{
    private static PxScooter sInstance;

    private PxScooter()
    {

    }

    static PxScooter getInstance()
    {
        if(sInstance == null)
        {
            // Logged only when no instance is cached yet, just before one is created.
            AppLog.debug("[PxScooter] getInstance:PxScooter()");
            synchronized (PxScooter.class)
            {
                sInstance = new PxScooter();
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName()
    {
        return "px";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
        return getSupportedDashBroadMode(new PxJxDashBroadColorWrapper());
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value)
    {
        return new PxJxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor color)
    {
        // Counterpart of getDashBroadModeFromValue above, using the same wrapper to turn a color
        // back into its setting value.
        return new PxJxDashBroadColorWrapper().toValue(color);
    }
}
