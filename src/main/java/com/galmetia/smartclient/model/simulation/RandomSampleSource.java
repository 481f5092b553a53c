/*
 * Every 1000 ms, sends the listener a trip record with random motor and battery temperatures, the
 * seconds elapsed since construction, and a distance that grows by one every two ticks. startTime
 * is set only in the constructor and count is never reset, so restarting through setListener does
 * not rewind duration, distance or tripTime. The task reposts until the flag is off or release has
 * cleared the listener.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.Random;

import org.joda.time.DateTime;

public class RandomSampleSource implements DashboardDataProvider.ListenerSlot {
    private DashboardDataProvider.DashboardListener mListener;
    private DateTime startTime;
    private int count = 0;
    private Random random;

    public RandomSampleSource() {
        startTime = DateTime.now();
        random = new Random();
        // Bound to the constructing thread's looper, since none is passed.
        handler = new Handler();
    }

    private Handler handler;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // After release, the pending tick ends the chain here.
            if (mListener == null) return;
            int randomValue = Math.abs(random.nextInt());

            DateTime nowTime = DateTime.now();
            int current = nowTime.getSecondOfDay();
            int startTimeNumber = startTime.getSecondOfDay();
            // Seconds since construction, from the elapsed milliseconds: a start at 3600 and a
            // tick at 3665 give 65.
            int duration = (int) ((nowTime.getMillis() - startTime.getMillis()) / 1000);
            DashboardTripData data = new DashboardTripData();
            // For a random value of 7, motorTemp is 7%25+5 = 12 and batteryTemp is 7%20+30 = 37.
            data.motorTemp = randomValue%25+5;
            data.maxMotorTemp = 20L;
            data.minMotorTemp = 5L;
            data.batteryTemp = randomValue%20+30;
            data.maxBattTemp = 50L;
            data.minBattTemp = 30L;
            data.duration = (long) duration;
            // Post-increment with integer division: counts 0 and 1 give 0, and counts 2 and 3 give
            // 1.
            data.distance = (long) (count++/2);
            // The start time in seconds identifies the trip.
            data.tripTime = startTime.getMillis() / 1000;
            mListener.onMountChanged(data);

            if (DashboardDataProvider.isFeatureEnabled()) {
                handler.postDelayed(task, 1000);
            }
        }
    };

    @Override
    public void release() {
        mListener = null;
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        mListener = listener;

        if (DashboardDataProvider.isFeatureEnabled()) {
            // Cancelling before posting keeps one chain, so repeated calls do not speed up the
            // ticks.
            handler.removeCallbacks(task);
            handler.post(task);
        }

        return false;
    }

}
