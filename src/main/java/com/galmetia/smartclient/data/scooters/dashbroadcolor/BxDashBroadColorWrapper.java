/*
 * Maps the Bx dashboard color codes, 20 through 25 in a row, to DashBroadColor values for the
 * inherited lookups.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

public class BxDashBroadColorWrapper extends DashBroadColorWrapper {
    SparseArray<DashBroadColor> dashBroadTable;

    public BxDashBroadColorWrapper() {
        dashBroadTable = new SparseArray<DashBroadColor>();
        // Unlike the Ax table, this one has POWER and WHEEL but not BATTERY or SHOWOFF.
        dashBroadTable.put(20, DashBroadColor.GALMETIA);
        dashBroadTable.put(21, DashBroadColor.LOOP);
        dashBroadTable.put(22, DashBroadColor.PERSONALIZE);
        dashBroadTable.put(23, DashBroadColor.THROTTLE);
        dashBroadTable.put(24, DashBroadColor.POWER);
        dashBroadTable.put(25, DashBroadColor.WHEEL);
    }

    @Override
    public SparseArray<DashBroadColor> getTable() {
        return dashBroadTable;
    }
}
