/*
 * Describes the B series as a lazily created instance on BaseScooter, with series name "bx",
 * dashboard colors mapped through the Bx wrapper, and color support gated only on feature 3.
 * Candidate color ids from config are filtered against the Bx no-firmware provider's mode list
 * rather than the firmware's list. Tire-pressure info uses the base defaults.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;

import java.util.List;

public class BxScooter extends BaseScooter{
    private static volatile BxScooter sInstance;

    private BxScooter()
    {

    }

    static BxScooter getInstance()
    {
        if(sInstance == null)
        {
            synchronized (BxScooter.class)
            {
                // The second check inside the lock stops a thread that waited there from creating
                // another instance; volatile makes the finished reference visible to other
                // threads.
                if(sInstance == null)
                {
                    sInstance = new BxScooter();
                }
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName()
    {
        return "bx";
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
        // Config mode ids are sorted, mapped through the Bx wrapper and kept only if the
        // provider's mode list has the color.
        return getSupportedDashBroadMode(new BxDashBroadColorWrapper(),
                                         new BxNoFirmwareProvider().getMode(),
                                         getDashBroadColorSupportModeFromUUID());
    }

    @Override
    public boolean isSupportDashBroadColor()
    {
        return CustomizeMgr.getInstance().isFeatureEnabled(3);
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value)
    {
        return new BxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor color)
    {
        return new BxDashBroadColorWrapper().toValue(color);
    }
}
