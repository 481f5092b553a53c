/*
 * Adds six dashboard color choices, POWER and WHEEL among them, to the defaults. It has no
 * getInstance, so it is built only with new or through a subclass.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.Arrays;
import java.util.List;

class BxBaseFirmware extends BaseFirmware {

    @Override
    public List<DashBroadColor> getDashBroadColorSupportList() {
        return Arrays.asList(DashBroadColor.GALMETIA,
                DashBroadColor.LOOP,
                DashBroadColor.PERSONALIZE,
                DashBroadColor.THROTTLE,
                DashBroadColor.POWER,
                DashBroadColor.WHEEL);
    }

    @Override
    public boolean isSupportDashBroadColor() {
        return true;
    }

}
