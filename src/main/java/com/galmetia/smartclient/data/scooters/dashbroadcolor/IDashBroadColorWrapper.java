/*
 * Package-private contract for converting both ways between dashboard color codes and
 * DashBroadColor.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import com.galmetia.smartclient.data.enums.DashBroadColor;

interface IDashBroadColorWrapper {

    abstract DashBroadColor toDashBroadColor(int value);

    abstract int toValue(DashBroadColor dashBroadColor);

}
