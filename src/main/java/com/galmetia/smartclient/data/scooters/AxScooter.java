/*
 * Describes the AX model as a lazily created instance built on BaseScooter. It supplies AX
 * tire-pressure info for the default range and enhanced tire-pressure info for the enhanced range.
 * It maps dashboard colors through the AX wrapper and turns on dashboard color with feature 3
 * alone, with no firmware check. Candidate color mode ids come from the config list after the
 * first id 3 is replaced by 4. The base filter then sorts them and keeps only those in the AX
 * no-firmware provider's mode list, not the firmware's own list.
 */
package com.galmetia.smartclient.data.scooters;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.AxDashBroadColorWrapper;
import com.galmetia.smartclient.data.scooters.dashbroadcolor.AxNoFirmwareProvider;
import com.galmetia.smartclient.data.scooters.tpms.AxDefaultTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.AxEnhancementTpmsInfo;
import com.galmetia.smartclient.data.scooters.tpms.TpmsInfo;

import java.util.Iterator;
import java.util.List;

public class AxScooter extends BaseScooter
{
    private static AxScooter sInstance;
    private AxScooter()
    {

    }

    /**
     * Creates the instance on the first call when none is cached, then returns the cached one; the
     * private constructor routes every caller through here.
     */
    static AxScooter getInstance()
    {
        if(sInstance == null)
        {
            synchronized (AxScooter.class)
            {
                sInstance = new AxScooter();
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
        return new AxEnhancementTpmsInfo();
    }

    @Override
    public List<DashBroadColor> getSupportedDashBroadMode()
    {
        // The overridden UUID method does the 3-to-4 replacement before the base overload sorts
        // the ids, so an appended 4 still ends up in numeric order.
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

        // The loop stops after the first 3. For [1,3,3,5] it removes only that first 3, leaving
        // [1,3,5], and then 4 is appended to give [1,3,5,4].
        while (it.hasNext() && !isDLCContainSpaceDashBroadMode) {
            int dashBroadModeId = it.next();

            if (dashBroadModeId == 3) {
                it.remove();
                isDLCContainSpaceDashBroadMode = true;
            }
        }

        if (isDLCContainSpaceDashBroadMode) {
            // The contains check keeps 4 unique, so [3,4] becomes [4], not [4,4]. The list is
            // changed in place and returned, so it must support remove and add.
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
