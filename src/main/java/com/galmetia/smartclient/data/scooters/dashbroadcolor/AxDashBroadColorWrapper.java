/*
 * Maps the Ax dashboard color codes to DashBroadColor values. The table is filled once per
 * instance and is what the inherited lookups in DashBroadColorWrapper search.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

public class AxDashBroadColorWrapper extends DashBroadColorWrapper {
    SparseArray<DashBroadColor> dashBroadTable;

    public AxDashBroadColorWrapper() {
        dashBroadTable = new SparseArray<DashBroadColor>();
        // Codes 3 and 6 are left out, so toDashBroadColor(3) logs a warning and returns UNKNOWN.
        dashBroadTable.put(0, DashBroadColor.GALMETIA);
        dashBroadTable.put(1, DashBroadColor.THROTTLE);
        dashBroadTable.put(2, DashBroadColor.BATTERY);
        dashBroadTable.put(4, DashBroadColor.PERSONALIZE);
        dashBroadTable.put(5, DashBroadColor.LOOP);
        dashBroadTable.put(7, DashBroadColor.SHOWOFF);
    }

    @Override
    public SparseArray<DashBroadColor> getTable() {
        return dashBroadTable;
    }
}
