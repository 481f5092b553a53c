/*
 * Maps codes 20 to 25 onto six DashBroadColor values, filling the table once in the constructor.
 * getTable returns the same SparseArray on every call, so any change a caller makes through it is
 * seen by later callers.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

public class RxDashBroadColorWrapper extends DashBroadColorWrapper {

    SparseArray<DashBroadColor> dashBroadTable = new SparseArray<>();

    public RxDashBroadColorWrapper() {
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
