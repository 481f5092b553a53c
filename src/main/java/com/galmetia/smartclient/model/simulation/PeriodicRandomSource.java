/*
 * Sends a random motor and battery temperature reading to the listener every 500 ms while the
 * feature flag is on, and touches no provider. setListener records the start time and restarts the
 * single task. The task stops reposting only when the flag is off or release has cleared the
 * listener. count is never reset, so durations keep growing across restarts.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.Random;

import org.joda.time.DateTime;

public class PeriodicRandomSource implements DashboardDataProvider.ListenerSlot {
    private DashboardDataProvider.DashboardListener mListener;
    private DateTime startTime = null;
    private int count = 0;
    private Random random;

    public PeriodicRandomSource() {
        random = new Random();
        // Bound to the constructing thread's looper, since no looper is passed.
        handler = new Handler();
    }

    private Handler handler;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (mListener == null) return;
            int randomValue = Math.abs(random.nextInt());

            DateTime nowTime = DateTime.now();
            int current = nowTime.getSecondOfDay();
            int startTimeNumber = startTime.getSecondOfDay();
            count++;
            DashboardTripData data = new DashboardTripData();
            // For a random value of 7, motorTemp is 7%25+5+30 = 42 and batteryTemp is 7%20+50 =
            // 57.
            data.motorTemp = randomValue%25+5+30;
            data.maxMotorTemp = 20L;
            data.minMotorTemp = 5L;
            data.batteryTemp = randomValue%20+50;
            data.maxBattTemp = 50L;
            data.minBattTemp = 30L;
            // count is incremented before this line, so the first tick reports 0 and the second
            // reports 30.
            data.duration = (long) (count-1)*30;
            // The start time in seconds stays the same for every tick after one setListener call.
            data.tripTime = startTime.getMillis() / 1000;
            mListener.onMountChanged(data);

            if (DashboardDataProvider.isFeatureEnabled()) {
                handler.postDelayed(task, 500);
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
            startTime = DateTime.now();
            // Cancelling before posting keeps one chain, and the first tick runs as soon as the
            // looper handles it.
            handler.removeCallbacks(task);
            handler.post(task);
        }

        return false;
    }

}
