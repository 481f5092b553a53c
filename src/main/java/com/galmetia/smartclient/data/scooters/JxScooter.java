/*
 * Describes the J series on BaseScooter, with series name "jx" and its own enhanced tire-pressure
 * info. Unlike the AX and B models, its color list is filtered against the current firmware's
 * support list. Color values convert through the wrapper it shares with the P series, and the
 * capability checks stay as inherited.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.PxJxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.tpms.JxEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

public class JxScooter extends BaseScooter
{
    private static JxScooter sInstance;

    private JxScooter()
    {
    }

    static JxScooter getInstance()
    {
        if (sInstance == null)
        {
            synchronized (JxScooter.class)
            {
                sInstance = new JxScooter();
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName()
    {
        return "jx";
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo()
    {
        return new JxEnhancementTpmsInfo();
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
        // Uses the one-argument base overload: config mode ids are sorted, mapped by the wrapper
        // and kept when the firmware lists the color.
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
        return new PxJxDashBroadColorWrapper().toValue(color);
    }
}
