/*
 * Maps the Px and Jx dashboard color codes to DashBroadColor. Only GALMETIA, THROTTLE and POWER
 * are known.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

public class PxJxDashBroadColorWrapper extends DashBroadColorWrapper {
    SparseArray<DashBroadColor> dashBroadTable;

    public PxJxDashBroadColorWrapper() {
        dashBroadTable = new SparseArray<DashBroadColor>();
        // Codes 21 and 22 are missing, so they resolve to UNKNOWN.
        dashBroadTable.put(20, DashBroadColor.GALMETIA);
        dashBroadTable.put(23, DashBroadColor.THROTTLE);
        dashBroadTable.put(24, DashBroadColor.POWER);
    }

    @Override
    public SparseArray<DashBroadColor> getTable() {
        return dashBroadTable;
    }
}
