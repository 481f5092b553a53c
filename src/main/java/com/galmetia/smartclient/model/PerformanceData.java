/*
 * Keeps up to 30 value samples for the current trip, each stamped with the trip's duration when
 * recorded. Samples within 60 of the last recorded duration are skipped, and a sample from a
 * different tripTime clears the list first. getSummaryEntries returns up to ten of the newest
 * entries in chronological order, spaced more widely as the list grows; the two static builders
 * return fixed series.
 */
package com.galmetia.smartclient.model;

import com.galmetia.smartclient.btservice.DashboardTripData;

import java.util.ArrayList;

import app.log.AppLog;

public class PerformanceData {
    private long sessionId = 0;

    public static class PerformanceEntry {

        public long value;

        public long timestamp;

        public PerformanceEntry(long value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    private ArrayList<PerformanceEntry> entries = new ArrayList<>();

    /**
     * Every timestamp is set to 60000; nothing here feeds the instance entries.
     */
    public static ArrayList<PerformanceEntry> createSampleSeriesOne() {
        ArrayList<PerformanceEntry> result = new ArrayList<>();
        long[] valueTable = {2963, 3426, 0   , 3056,  0, 1019, 2870,  0,8889, 3796, 8889,10000, 10000,9630,8148,7037, 10000, 8889, 6944,10000, 833, 4074, 10000,10000, 5556,  0};
        for (int i = 0; i < valueTable.length; i++) {
            result.add(new PerformanceEntry(valueTable[i], 60000));
        }

        return result;
    }


    public static ArrayList<PerformanceEntry> createSampleSeriesTwo() {
        ArrayList<PerformanceEntry> result = new ArrayList<>();
        long[] valueTable = {8, 5, 30, 4, 30, 30, 15, 23, 16, 5, 12, 8, 8, 8, 5, 5, 15, 30, 16, 9, 16, 9, 16, 5, 0, 5, 0, 11, 12, 8, 12, 30};
        for (int i = 0; i < valueTable.length; i++) {
            result.add(new PerformanceEntry(valueTable[i], 60000));
        }

        return result;
    }


    /**
     * The first argument is stored as the entry value; the timestamp comes from newData.duration.
     */
    public boolean addSample(long deltaTime, DashboardTripData newData) {
        return recordIfChanged(deltaTime, newData);
    }

    public void clearEntries() {
        entries.clear();
    }

    public ArrayList<PerformanceEntry> getSummaryEntries() {
        final int MaxCount = 10;
        int[] sampleRateTable = {1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        if (entries.size() == 0) {
            AppLog.warn("PerformanceDatagetSummaryData: skip (mArrData is 0)");
            return new ArrayList<>();
        }

        // Index is size/10 capped at 11, so stride is 1 below 20 entries, 2 for 20 to 29, and 3
        // for the 30 entries recordIfChanged allows at most.
        int sampleIndex = (entries.size() / MaxCount) >= 12 ? 11 : (entries.size() / 10);
        int sampleRate = sampleRateTable[sampleIndex];

        ArrayList<PerformanceEntry> result = new ArrayList<>();

        // walk back from the newest entry, keeping the result in chronological order
        for (int i = entries.size() - 1, count = 0; i >= 0 && count < MaxCount; i -= sampleRate, count++) {
            // Inserting at index 0 undoes the backward walk; with 25 entries and stride 2 the
            // picks are 24, 22, … 6, returned as 6 … 24.
            result.add(0, entries.get(i));
        }

        return result;
    }

    public boolean recordIfChanged(long newEntryValue, DashboardTripData newData) {

        // A new session starts empty, so the first sample of a trip is always recorded.
        if (sessionId != newData.tripTime) {
            clearEntries();
        }

        //update session
        sessionId = newData.tripTime;

        if (entries.size() == 0) {
            entries.add(new PerformanceEntry(newEntryValue, newData.duration));
        } else {
            int guessIndex = entries.size() - 1;
            int debugInveralThreshold = 60;

            long interval = Math.abs(entries.get(guessIndex).timestamp - newData.duration);
            // The limit is inclusive: after a last duration of 100, 160 is rejected and 161
            // accepted. Math.abs also rejects durations just below the last one.
            if (interval <= debugInveralThreshold) {
                return false;
            }
            entries.add(new PerformanceEntry(newEntryValue, newData.duration));
        }

        // Drops the oldest entry once a 31st is added.
        if (entries.size() > 30) {
            entries.remove(0);
        }

        return true;
    }

}
