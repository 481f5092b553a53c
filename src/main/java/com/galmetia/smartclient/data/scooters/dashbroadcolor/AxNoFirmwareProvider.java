/*
 * Supplies the Ax dashboard color modes. It uses the list the current firmware reports, or a fixed
 * list of six modes when the firmware list is empty.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import com.galmetia.smartclient.data.enums.DashBroadColor;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;

import java.util.Arrays;
import java.util.List;

public class AxNoFirmwareProvider implements IDashBroadColorNoFirmwareProvider {
    /**
     * A fixed-size list from Arrays.asList that every getMode fallback returns. Callers that add
     * or remove items get UnsupportedOperationException.
     */
    List<DashBroadColor> defaultModes = Arrays.asList(
            new DashBroadColor[] {
                    DashBroadColor.GALMETIA,
                    DashBroadColor.THROTTLE,
                    DashBroadColor.BATTERY,
                    DashBroadColor.PERSONALIZE,
                    DashBroadColor.LOOP,
                    DashBroadColor.SHOWOFF
            }
            );
    @Override
    public List<DashBroadColor> getMode() {
        List<DashBroadColor> colors = FirmwareFactory.getFirmware().getDashBroadColorSupportList();
        // Any non-empty firmware list wins outright and is not merged with the defaults.
        return colors.isEmpty() ? defaultModes : colors;
    }
}
