/*
 * Describes the AX Vave model, a lazily created instance on BaseScooter that reports the same "ax"
 * series name as AxScooter. It shares AxScooter's default tire-pressure info but supplies the Vave
 * enhanced tire-pressure info. Dashboard color depends only on feature 3. Candidate mode ids from
 * config have their first 3 replaced by 4, are sorted, and are kept only when the AX no-firmware
 * provider's mode list holds the mapped color. Color values convert both ways through the AX
 * wrapper.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.AxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.AxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.tpms.AxDefaultTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.VaveEnhancementTpmsInfo;

import java.util.Iterator;
import java.util.List;

public class AxVaveScooter extends BaseScooter
{
    private static AxVaveScooter sInstance;

    private AxVaveScooter()
    {
    }

    /**
     * Creates the instance on the first call when none is cached, then returns the cached one; the
     * constructor is private.
     */
    static AxVaveScooter getInstance()
    {
        if(sInstance == null)
        {
            synchronized (AxVaveScooter.class)
            {
                sInstance = new AxVaveScooter();
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName()
    {
        return "ax";
    }


    @Override
    protected TpmsInfo getDefaultTpmsInfo()
    {
        return new AxDefaultTpmsInfo();
    }

    @Override
    protected TpmsInfo getEnhancementTpmsInfo()
    {
        // Used only when enhanced TPMS range is supported; otherwise the AX default info applies.
        return new VaveEnhancementTpmsInfo();
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
        return getSupportedDashBroadMode(new AxDashBroadColorWrapper(),
                                         new AxNoFirmwareProvider().getMode(),
                                         getDashBroadColorSupportModeFromUUID());
    }

    @Override
    public boolean isSupportDashBroadColor()
    {
        return CustomizeMgr.getInstance().isFeatureEnabled(3);
    }

    @Override
    public boolean isDashboardNavigationSupported()
    {
        return false;
    }

    // Replaces the first mode id 3 in the list with mode id 4 (added once).
    private List<Integer> handleSpaceDashBroadModeLogic(List<Integer> dlcList)
    {
        boolean isDLCContainSpaceDashBroadMode = false;
        Iterator<Integer> it = dlcList.iterator();

        // Stops at the first 3 found, so [3,2,3] loses only its first 3 and becomes [2,3], and
        // then 4 is appended to give [2,3,4].
        while (it.hasNext() && !isDLCContainSpaceDashBroadMode) {
            int dashBroadModeId = it.next();

            if (dashBroadModeId == 3) {
                it.remove();
                isDLCContainSpaceDashBroadMode = true;
            }
        }

        // No 4 is added when the list had no 3. An existing 4 is not duplicated. The list passed
        // in is modified in place, so it must be mutable.
        if (isDLCContainSpaceDashBroadMode) {
            if (!dlcList.contains(4))
                dlcList.add(4);
        }

        return dlcList;
    }

    @Override
    protected List<Integer> getDashBroadColorSupportModeFromUUID()
    {
        return handleSpaceDashBroadModeLogic(super.getDashBroadColorSupportModeFromUUID());
    }

    @Override
    public DashBroadColor getDashBroadModeFromValue(int value)
    {
        return new AxDashBroadColorWrapper().toDashBroadColor(value);
    }

    @Override
    public int getDashBroadModeSettingValue(DashBroadColor color)
    {
        return new AxDashBroadColorWrapper().toValue(color);
    }
}
