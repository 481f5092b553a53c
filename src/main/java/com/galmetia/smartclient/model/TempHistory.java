/*
 * Keeps two newest-first temperature series from trip packets: battery readings in rawHistory and
 * motor readings in recentHistory, each entry taking the packet duration as its time and its temp,
 * flags and sequence fields from the value, max and min. updateFromMount feeds both lists through
 * appendEntry, which spaces entries at least 30 seconds apart, caps and ages them, and can clear a
 * list after a gap when a reset was requested. The needsReset and dataReady flags are shared state
 * set from outside, and the thinned getters build new lists with entries 60 seconds apart.
 */
package com.galmetia.smartclient.model;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.control.TempBarChart;
import app.log.AppLog;

import java.util.ArrayList;

public class TempHistory {
    private boolean dataReady = false;
    protected ArrayList<TempBarChart.TempReading> recentHistory  = new ArrayList<TempBarChart.TempReading>();
    protected ArrayList<TempBarChart.TempReading> rawHistory  = new ArrayList<TempBarChart.TempReading>();
    private boolean needsReset;


    /**
     * Ten fixed readings built from the loop index, served when the fake statistics graph switch
     * is on.
     */
    public static ArrayList<TempBarChart.TempReading> createSampleData() {
        ArrayList<TempBarChart.TempReading> fake = new ArrayList<TempBarChart.TempReading>();
        for ( int x = 0; x < 10; x++ )
            fake.add( new TempBarChart.TempReading( x + 25, 60L, x * 60, 30L, 70L ) );
        return fake;
    }

    public static ArrayList<TempBarChart.TempReading> createDemoData() {
        ArrayList<TempBarChart.TempReading> demo = new ArrayList<TempBarChart.TempReading>();
        for ( int x = 0; x < 10; x++ )
            demo.add( new TempBarChart.TempReading( x + 25, 60L, x * 60, 30L, 70L ) );
        return demo;
    }

    // Puts the newest reading at the front; keeps at most 21 readings and none older than 600 seconds
    private boolean appendEntry(long tid, long av, long max, long min, ArrayList<TempBarChart.TempReading> data, boolean[] needReset) {
        // The first reading of an empty list is always accepted, with level 0.
        if (data.size() <= 0) {
            TempBarChart.TempReading reading2 = new TempBarChart.TempReading();
            reading2.time = tid;
            reading2.temp = av;
            reading2.flags = max;
            reading2.sequence = min;
            reading2.level = 0L;
            data.add(reading2);
            return true;
        } else {
            long checkTime = Math.abs(tid - data.get(0).time);
            long limitSpace = 30L;
            // A reading less than 30 seconds from the newest is rejected and leaves needReset
            // untouched.
            if (checkTime < limitSpace) {
                return false;
            } else {
                // Any accepted reading uses up the reset request, but the list is emptied only
                // when the gap is also 60 seconds or more; with the newest at 100, a reading at
                // 170 clears the list and one at 140 keeps it.
                if (needReset[0] && checkTime >= 60L) {
                    AppLog.warn("remov previous temp data (the new data duration is over 60 secs) dif=" +checkTime+", data_size="+data.size());
                    needReset[0] = false;
                    data.clear();
                } else {
                    needReset[0] = false;
                }
                TempBarChart.TempReading reading = null;
                reading = new TempBarChart.TempReading();
                reading.time = tid;
                reading.temp = av;
                reading.flags = max;
                reading.sequence = min;
                reading.level = 0L;
                data.add(0, reading);

                // Trims from the oldest end until at most 21 remain, then sets each older
                // reading's level to its age relative to the new one.
                while (true) {
                    int d_size = data.size();
                    if (d_size <= 0 ||  d_size <= 21) {
                        for(int temp = 1; temp < data.size(); ++temp) {
                            reading = data.get(temp);
                            reading.level = tid - reading.time;
                        }
                        // drop readings older than 600 seconds
                        d_size = data.size();
                        // Walks from the oldest end and stops at the first reading within 600
                        // seconds; with the newest at 1000, a reading at 350 (level 650) is
                        // dropped and one at 450 stays.
                        while (d_size > 0) {
                            --d_size;
                            if ( data.get( d_size ).level > 600L )
                                data.remove( d_size );
                            else
                                break;
                        }
                        return true;
                    }

                    --d_size;
                    data.remove(d_size);
                }
            }
        }
    }

    /**
     * Returns true when either list accepted the packet, and then marks data ready.
     */
    public boolean updateFromMount(DashboardTripData mount_data) {
        // Both flags start from needsReset, so a requested reset reaches appendEntry for each list.
        boolean[] needReset = {needsReset};
        boolean[] needReset2 = {needsReset};
        boolean sincePrev = this.appendEntry(mount_data.duration, mount_data.batteryTemp, mount_data.maxBattTemp, mount_data.minBattTemp, rawHistory, needReset);
        boolean recent = this.appendEntry(mount_data.duration, mount_data.motorTemp, mount_data.maxMotorTemp, mount_data.minMotorTemp, recentHistory, needReset2);
        // needsReset is cleared once appendEntry has consumed needReset2.
        if (needsReset && !needReset2[0]) {
            needsReset = false;
        }
        if (!sincePrev && !recent) {
            return false;
        }
        dataReady = true;
        return true;
    }

    /**
     * Empties both lists and still marks data ready.
     */
    public void clear() {
        recentHistory.clear();
        rawHistory.clear();
        dataReady = true;
    }

    /**
     * Builds a new list walking newest first, keeping the first reading and then each one at least
     * 60 seconds from the last kept; for times 900, 870, 840 and 810 it keeps 900 and 840.
     */
    public ArrayList<TempBarChart.TempReading> getThinnedRaw() {
        ArrayList<TempBarChart.TempReading> thinned = new ArrayList<TempBarChart.TempReading>();
        long LastTime = 0L;
        int D_Size = rawHistory.size();

        for (int i = 0; i < D_Size; i++) {
            if (LastTime == 0L) {
                thinned.add(rawHistory.get(i));
                LastTime = rawHistory.get(i).time;
            } else {
                long dif = Math.abs(rawHistory.get(i).time - LastTime);
                if (dif >= 60L) {
                    thinned.add(rawHistory.get(i));
                    LastTime = rawHistory.get(i).time;
                }
            }
        }
        return thinned;
    }
    /**
     * Returns the live list, so any change a caller makes alters the history itself.
     */
    public ArrayList<TempBarChart.TempReading> getRawHistory() {
        return rawHistory;
    }
    public ArrayList<TempBarChart.TempReading> getRecentHistory() {
        return recentHistory;
    }

    /**
     * Same thinning as getThinnedRaw, over the motor-temperature list.
     */
    public ArrayList<TempBarChart.TempReading> getThinnedRecent() {
        ArrayList<TempBarChart.TempReading> thinned = new ArrayList<TempBarChart.TempReading>();
        long LastTime = 0L;
        int D_Size = recentHistory.size();

        for (int i = 0; i < D_Size; i++) {
            if (LastTime == 0L) {
                thinned.add(recentHistory.get(i));
                LastTime = recentHistory.get(i).time;
            } else {
                long dif = Math.abs(recentHistory.get(i).time - LastTime);
                if (dif >= 60L) {
                    thinned.add(recentHistory.get(i));
                    LastTime = recentHistory.get(i).time;
                }
            }
        }
        return thinned;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Protected, so only this package and subclasses can request a reset.
     */
    protected void setNeedsReset(boolean flag) {
        needsReset=flag;
    }

    public void setDataReady(boolean flag) {
        dataReady=flag;
    }
}
