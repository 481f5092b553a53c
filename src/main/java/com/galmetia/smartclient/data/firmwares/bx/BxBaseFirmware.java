/*
 * Marks every B-series firmware as supporting dashboard colors and fixes which colors it offers.
 * The MR-specific classes in this package extend it and add their own capabilities.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.firmwares.BaseFirmware;

import java.util.Arrays;
import java.util.List;

class BxBaseFirmware extends BaseFirmware {

    @Override
    public boolean isSupportDashBroadColor(){
        return true;
    }

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove colors, and
        // they receive them in this order.
        return Arrays.asList(DashBroadColor.GALMETIA, DashBroadColor.LOOP, DashBroadColor.PERSONALIZE,
                DashBroadColor.THROTTLE, DashBroadColor.POWER, DashBroadColor.WHEEL);
    }
}
