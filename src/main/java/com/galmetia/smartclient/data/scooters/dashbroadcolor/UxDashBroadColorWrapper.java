/*
 * Builds a smaller code-to-DashBroadColor table than RxDashBroadColorWrapper, mapping only codes
 * 20, 23 and 24, so looking up 21, 22 or 25 finds no entry.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

public class UxDashBroadColorWrapper extends DashBroadColorWrapper {

    SparseArray<DashBroadColor> dashBroadTable = new SparseArray<>();

    public UxDashBroadColorWrapper() {
        dashBroadTable.put(20, DashBroadColor.GALMETIA);
        dashBroadTable.put(23, DashBroadColor.THROTTLE);
        dashBroadTable.put(24, DashBroadColor.POWER);
    }

    @Override
    public SparseArray<DashBroadColor> getTable() {
        return dashBroadTable;
    }
}
