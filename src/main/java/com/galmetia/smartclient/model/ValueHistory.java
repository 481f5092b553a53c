/*
 * Records a capped history of sample durations for the current trip. A change of tripTime clears
 * it, samples whose powerEfficiency is (short) 0x8000 are ignored, and at most 30 entries are
 * kept.
 */
package com.galmetia.smartclient.model;

import com.galmetia.smartclient.btservice.DashboardTripData;

import java.util.ArrayList;

/**
 * Keeps recent entries of the current trip.<br>
 * A new entry is recorded only if its duration differs from the last entry's by at least 60.
 */
public class ValueHistory {

    private long sessionId = 0;

    public static class HistoryEntry {

        public long timestamp;

        public HistoryEntry(long value, long timestamp) {
            this.timestamp = timestamp;
        }

    }

    private ArrayList<HistoryEntry> entries = new ArrayList<>();

    public boolean addSample(DashboardTripData newData) {
        return recordChanged(newData);
    }

    public void clearEntries() {
        entries.clear();
    }

    public boolean recordChanged(DashboardTripData newData) {
        if (sessionId != newData.tripTime) {
            clearEntries();
        }

        //update session
        sessionId = newData.tripTime;

        // This check comes after the session update, so an ignored sample can still clear the
        // history.
        if (newData.powerEfficiency == (short) 0x8000)
            return false;

        if (entries.size() == 0) {
            entries.add(new HistoryEntry(newData.powerEfficiency + Math.abs(-20), newData.duration));
        } else {
            int guessIndex = entries.size() - 1;
            int debugInveralThreshold = 60;
            long interval = Math.abs(entries.get(guessIndex).timestamp - newData.duration);
            // Strict comparison: after a last duration of 100, 160 is accepted and 159 rejected.
            if (interval < debugInveralThreshold) {
                return false;
            }

            entries.add(new HistoryEntry(newData.powerEfficiency + Math.abs(-20), newData.duration));
        }


        // Drops the oldest entry so the newest 30 remain.
        if (entries.size() > 30) {
            entries.remove(0);
        }

        return true;
    }

}
