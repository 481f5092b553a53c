/*
 * Turns integer codes into DashBroadColor values and back, using the table a subclass returns from
 * getTable. toDashBroadColor looks a color up by key and toValue scans the values. A miss in
 * either direction logs a warning and returns UNKNOWN or -1.
 */
package com.galmetia.smartclient.data.scooters.dashbroadcolor;

import android.util.SparseArray;

import com.galmetia.smartclient.data.enums.DashBroadColor;

import app.log.AppLog;

public abstract class DashBroadColorWrapper implements IDashBroadColorWrapper {
    public static String TAG = "DashBroadColorWrapper";
    public abstract SparseArray<DashBroadColor> getTable();

    /**
     * Returned by toValue when the color has no code in the table.
     */
    public static int DASHBROADCOLOR_NOTSUPPORT = -1;

    @Override
    public DashBroadColor toDashBroadColor(int value) {
        // indexOfKey is negative for a missing key. With the Ax table, value 3 gives UNKNOWN and
        // value 4 gives PERSONALIZE.
        int index = getTable().indexOfKey(value);
        if (index < 0) {
            AppLog.warnTagged(TAG, "DashBroadColor key(" + value + ") not define in table.");
            return DashBroadColor.UNKNOWN;
        } else {
            return getTable().valueAt(index);
        }
    }

    @Override
    public int toValue(DashBroadColor dashBroadColor) {
        AppLog.debugTagged(TAG, "table : " + getTable());
        // A linear scan in ascending key order that returns the first matching key. With the PxJx
        // table, THROTTLE gives 23 and LOOP finds nothing.
        for (int i = 0; i < getTable().size(); i++) {
            if (getTable().valueAt(i).equals(dashBroadColor)) {
                return getTable().keyAt(i);
            }
        }

        AppLog.warnTagged(TAG, "DashBroadColor(" + dashBroadColor.name() + ") not define in table.");
        return DASHBROADCOLOR_NOTSUPPORT;
    }

}
