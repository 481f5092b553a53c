package com.galmetia.smartclient.webapi.model;

import com.google.gson.annotations.Expose;

import app.log.AppLog;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

/**
 * Gson model of one riding profile snapshot whose natural order puts the newest UpdateTime first,
 * so sorting a list of profiles yields them latest-first.
 */
public class RidingProfileData implements Comparable<RidingProfileData> {
    @Expose
    public DateTime UpdateTime;

    @Expose
    public double Consumption;

    @Expose
    public int BatterySwapPeriod;

    @Expose
    public double Distance;

    @Expose
    public double AvgSpeed;

    @Expose
    public double MaxSpeed;

    /**
     * Orders newer profiles first.
     */
    @Override
    public int compareTo(RidingProfileData another) {
        // A null argument sorts after this object, since returning -1 places this one first.
        if (another == null) {
            AppLog.warn("another is null");
            return -1;
        }
        DateTime tmp = another.UpdateTime;
        AbstractInstant instant = UpdateTime;

        // If either time is missing, the pair compares as equal, and a stable sort leaves the two
        // in their existing order.
        if (instant == null || tmp == null) {
            AppLog.warn("UpdateTime both null");
            return 0;
        }

        if (instant == null) {
            AppLog.warn("UpdateTime is null");
            return 1;
        }

        if (tmp == null) {
            AppLog.warn("tmp is null");
            return -1;
        }

        // Earlier times sort later. The same instant in any zone compares equal.
        if (instant.isBefore(tmp)) {
            return 1;
        }

        else if (instant.isEqual(tmp)) {
            return 0;
        }

        else {
            // Example: this profile at 10:00 and another at 09:00 is neither before nor equal, so
            // -1 puts the newer one first.
            return -1;
        }
    }
}
