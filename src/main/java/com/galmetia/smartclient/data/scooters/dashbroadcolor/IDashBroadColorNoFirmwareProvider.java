/*
 * Package-private contract for whatever supplies the list of supported dashboard color modes.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import java.util.List;

interface IDashBroadColorNoFirmwareProvider {

    abstract List<DashBroadColor> getMode();

}
