/*
 * Works out billing cycles from an array of MonthlyData: the entry MonthlyData.DefaultComparator
 * sorts first is used as the last cycle, its start day is reported, and it counts as current when
 * now falls strictly inside its one-month window.
 */
package com.galmetia.smartclient.data.domain;

import com.galmetia.smartclient.webapi.model.myride.MonthlyData;

import java.util.Arrays;
import java.util.Comparator;

import org.joda.time.DateTime;

import logging.Logger;

public class BillingRule {
    public static final String TAG = "BillingRule";
    public static final int UNKNOWN_CYCLE = -1;

    public BillingRule() {
    }

    /**
     * Returns -1, the value of UNKNOWN_CYCLE, for a null or empty array.
     */
    public static int getBillingCycleStartDay(MonthlyData[] monthlyData) {
        if (monthlyData != null && monthlyData.length > 0) {
            MonthlyData lastCycle = getLastMonthlyData(monthlyData, MonthlyData.DefaultComparator);
            return lastCycle.getStartDay();
        } else {
            return -1;
        }
    }

    public static MonthlyData getCurrentMonthData(MonthlyData[] monthlyData) {
        Logger.log("BillingRule", "getCurrentMonthData : " + Arrays.toString(monthlyData));
        if (monthlyData != null && monthlyData.length > 0) {
            MonthlyData lastMonthlyData = getLastMonthlyData(monthlyData, MonthlyData.DefaultComparator);
            Logger.log("BillingRule", "getLastMonthlyData : " + lastMonthlyData);
            // A last cycle whose window does not contain now gives null rather than an older
            // entry.
            return isCurrentMonthCycle(lastMonthlyData) ? lastMonthlyData : null;
        } else {
            return null;
        }
    }

    public static MonthlyData getLastMonthlyData(MonthlyData[] monthlyData, Comparator<? super MonthlyData> comparator) {
        // Sorting a copy leaves the caller's array order unchanged; a null comparator falls back
        // to the default. The array must be non-empty, since element 0 is returned.
        monthlyData = Arrays.copyOf(monthlyData, monthlyData.length);
        Comparator<? super MonthlyData> used = comparator != null ? comparator : MonthlyData.DefaultComparator;
        Arrays.sort(monthlyData, used);

        Logger.log("BillingRule", Arrays.toString(monthlyData));
        return monthlyData[0];
    }

    public static boolean isCurrentMonthCycle(MonthlyData monthlyData) {
        return isTargetMonthCycle(monthlyData, DateTime.now());
    }

    public static boolean isTargetMonthCycle(MonthlyData monthlyData, DateTime timeToCompare) {
        DateTime cycleEndTime = getBillingCycleEndDate(monthlyData.CycleStartTime);
        return isBetween(timeToCompare, monthlyData.CycleStartTime, cycleEndTime);
    }

    public static DateTime getBillingCycleEndDate(DateTime from) {
        // For example, a cycle starting at 00:00:00 on day 15 ends at 23:59:59 on day 14 of the
        // next month.
        return from.plusMonths(1).minusSeconds(1);
    }

    public static boolean isBetween(DateTime compareTime, DateTime startTime, DateTime endTime) {
        // Both bounds are exclusive, so the exact start instant is not inside its own cycle.
        return compareTime.isAfter(startTime) && compareTime.isBefore(endTime);
    }
}
