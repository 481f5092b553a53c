/*
 * Simulates a running trip: setListener records a start time and restarts one Handler task, and
 * that task builds a DashboardTripData every 500 ms. Each record goes first to the provider
 * through addEnergyData and then to the listener through onMountChanged. Every fifth tick gives a
 * negative efficiency and a regen reading instead of a consumption reading. The chain stops after
 * tick 500, when the feature flag is off, or once release has cleared the listener. count and
 * sequence are never reset, so a restarted chain carries on from where the last one stopped.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.Random;

import org.joda.time.DateTime;

public class CounterSource implements DashboardDataProvider.ListenerSlot {
    private DashboardDataProvider.DashboardListener mListener;
    private DateTime startTime = null;
    private DashboardDataProvider target = null;
    public CounterSource(DashboardDataProvider target) {
        new Random();
        this.target = target;
    }

    /**
     * A Handler created without a looper binds to the constructing thread's looper, so this class
     * must be built on a looper thread.
     */
    private Handler handler = new Handler();
    private int count = 0;
    private int efficiencySum = 0;
    private int distance = 0;
    /**
     * Steps by one per tick and wraps from 100 back to -20, so avgEfficiency cycles through -20 to
     * 99.
     */
    private int sequence = -20;
    /**
     * Inclusive on both ends: nextInt(high - low + 1) gives 0..high-low, so randomBetween(0, 20)
     * returns 0 to 20.
     */
    public static int randomBetween(int low, int high) {
        Random r = new Random();
        return r.nextInt(high - low + 1) + low;
    }
    private Runnable task = new Runnable() {
        public void run() {
            if (mListener == null) return;
            count++;

            DateTime nowTime = DateTime.now();
            int now = nowTime.getSecondOfDay();
            int startTimeNumber = startTime.getSecondOfDay();
            int duration = now - startTimeNumber;
            DashboardTripData o = new DashboardTripData();
            // On ticks 5, 10, 15 and so on, the efficiency is randomBetween(0, 20) - 20, which is
            // -20 to 0; on every other tick it is 0 to 100.
            if (count % 5 != 0)
                o.powerEfficiency = randomBetween(0, 100);
            else
                o.powerEfficiency = randomBetween(0, 20) + (-20);
            efficiencySum += o.powerEfficiency;
            o.avgEfficiency = sequence;
            sequence++;
            if(sequence==100)
                sequence = -20;
            // Both values come from count, not the clock: tick 3 gives distance 15 and duration
            // 180.
            distance = count * 5;
            o.distance = (long)distance;
            o.duration = (long) (count * 60);
            o.tripTime = startTime.getMillis() / 1000;
            // Only one of consumptionPower or regenPower is set per tick, by the same
            // every-fifth-tick rule.
            if (count % 5 != 0)
                o.consumptionPower = randomBetween(0, 80);
            else
                o.regenPower = randomBetween(0, 20);
            target.addEnergyData(o);
            mListener.onMountChanged(o);

            // count is never reset, so after 500 ticks each later setListener call runs only one
            // tick.
            if (count < 500) {
                if (DashboardDataProvider.isFeatureEnabled()) {
                    handler.postDelayed(task, 500);
                }
            }
        }
    };


    @Override
    public void release() {
        mListener = null;
        target = null;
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
            // Removing the task before posting it keeps a single chain, so repeated setListener
            // calls do not double the tick rate.
            handler.removeCallbacks(task);
            handler.post(task);
        }

        return true;
    }

}
