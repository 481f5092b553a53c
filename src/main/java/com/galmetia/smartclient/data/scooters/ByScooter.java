/*
 * Describes a B-series variant that shares BxScooter's dashboard color handling and its "bx"
 * series name but supplies its own enhanced tire-pressure info. Color support depends only on
 * feature 3. Candidate ids from config are filtered against the Bx no-firmware provider's list,
 * and values convert both ways through the Bx wrapper.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.BxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.tpms.ByEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.List;

public class ByScooter extends BaseScooter{
    private static ByScooter sInstance;

    private ByScooter()
    {

    }

    /**
     * Creates the instance on the first call when none is cached, and returns the cached one
     * afterwards.
     */
    static ByScooter getInstance()
    {
        if(sInstance == null)
        {
            synchronized (ByScooter.class)
            {
                sInstance = new ByScooter();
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
    protected TpmsInfo getEnhancementTpmsInfo() {
        // Used only when enhanced TPMS range is supported; otherwise the base default TpmsInfo
        // applies.
        return new ByEnhancementTpmsInfo();
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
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
