/*
 * Keeps a per-trip list of efficiency samples, bounded by count and by distance, plus a dirty flag
 * that tells a caller the list changed. A change of tripTime starts a new session and clears the
 * list. Each accepted sample updates how far distance has grown since every older entry was
 * recorded, and entries 130 or more behind are dropped from the front. getSummaryEntries thins the
 * list to at most ten points.
 */
package com.galmetia.smartclient.model;

import com.galmetia.smartclient.btservice.DashboardTripData;

import java.util.ArrayList;

import app.log.AppLog;

public class EfficiencyTracker {

    /**
     * Set by addSample when a sample is accepted and by clearEntries, and reset only through
     * setDirty. Calling addEfficiencyData directly marks it only when a new session clears the
     * list.
     */
    private long sessionId = 0;
    private boolean dirty = false;

    /**
     * A fixed list of nine entries, each with distance 0 and window 50; it is not tied to any
     * tracker instance.
     */
    public static ArrayList<EfficiencyEntry> createDefaultEntries() {
        ArrayList<EfficiencyEntry> result = new ArrayList<>();
        result.add(new EfficiencyEntry(100, 0, 50));
        result.add(new EfficiencyEntry(80, 0, 50));
        result.add(new EfficiencyEntry(90, 0, 50));
        result.add(new EfficiencyEntry(20, 0, 50));
        result.add(new EfficiencyEntry(50, 0, 50));
        result.add(new EfficiencyEntry(10, 0, 50));
        result.add(new EfficiencyEntry(100, 0, 50));
        result.add(new EfficiencyEntry(0, 0, 50));
        result.add(new EfficiencyEntry(50, 0, 50));
        return result;
    }

    public static class EfficiencyEntry {
        public long efficiency;

        //此資料產生的總里程數
        public long distanceAtRecord;

        public long window;

        /**
         * Distance covered since this entry was recorded, refreshed for every older entry on each
         * accepted sample; 0 for the newest entry.
         */
        public long distanceDelta;

        public EfficiencyEntry(long efficiency, long distanceAtRecord, long window) {
            this.efficiency = efficiency;
            this.distanceAtRecord = distanceAtRecord;
            this.window = window;
        }
    }

    private ArrayList<EfficiencyEntry> entries = new ArrayList<>();


    public boolean addSample(DashboardTripData trip) {

        boolean updated = addEfficiencyData(trip);
        if (updated)
            dirty = true;

        return updated;
    }


    public void clearEntries() {
        entries.clear();
        dirty = true;
    }

    /**
     * Returns the live list, so a caller that changes it changes the tracker.
     */
    public ArrayList<EfficiencyEntry> getEntries() {
        return entries;
    }

    /**
     * Starts at the oldest entry and strides by size/10 + 1, capped at 12, stopping after ten
     * picks. For example, 35 entries give stride 4 and indexes 0 to 32, nine entries in all. The
     * picks are the same objects held in the list.
     */
    public ArrayList<EfficiencyEntry> getSummaryEntries() {
        final int MaxCount = 10;
        int[] sampleRateTable = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        int sampleIndex = (entries.size() / MaxCount) >= sampleRateTable.length ? sampleRateTable.length - 1 : (entries.size() / MaxCount);
        int sampleRate = sampleRateTable[sampleIndex];

        ArrayList<EfficiencyEntry> result = new ArrayList<>();

        for (int i = 0, count = 0; i < entries.size() && count < MaxCount; i += sampleRate, count++) {
            result.add(entries.get(i));
        }

        return result;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    public boolean addEfficiencyData(DashboardTripData newData) {
        if (sessionId != newData.tripTime) {
            clearEntries();
        }

        //update session
        sessionId = newData.tripTime;
        // The session has already been updated here, so a sample with this powerEfficiency is not
        // stored but can still clear the list.
        if (newData.powerEfficiency == (short) 0x8000)
            return false;

        // distance
        for (int i = 0; i < entries.size(); i++) {
            EfficiencyEntry entry = entries.get(i);
            entry.distanceDelta = newData.distance - entry.distanceAtRecord;
        }

        // window receives avgEfficiency.
        entries.add(new EfficiencyEntry(newData.powerEfficiency, newData.distance, newData.avgEfficiency));


        if (entries.size() > 60) {
            entries.remove(0);
        }


        // Removes from the front while distanceDelta × 0.1 ≥ 13, that is a gap of at least 130; an
        // entry recorded at 1000 goes once a sample at 1130 arrives. The newest entry has delta 0,
        // so the list never empties here, and the loop stops at the first entry still in range.
        while (entries.size() > 0 && entries.get(0).distanceDelta * 0.1f >= 13) {
            entries.remove(0);
        }

        AppLog.debug("Efficiency" + "addPowerEfficiencyData size=" + entries.size() + ", effic=" + newData.powerEfficiency + ", distance=" + newData.distance);

        return true;
    }
}
