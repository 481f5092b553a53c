/*
 * On setListener, fills a queue with 30 random samples and clears the provider's primary series.
 * It then starts a main-thread task that, every 400 ms, sends the head sample to the listener
 * through onEnergyUpdate and stores it in the provider through addPrimaryData. The chain ends when
 * the queue is empty, the listener is released or the feature flag is off.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TimedPacketSource implements DashboardDataProvider.ListenerSlot {
    public TimedPacketSource(DashboardDataProvider target) {
        this.target = target;
    }

    private DashboardDataProvider target = null;
    /**
     * Polls the head: it reports the first sample, records it, removes index 0 and breaks before
     * the iterator advances. An empty list does nothing.
     */
    private void dispatchNext() {
        if (mListener == null) return;
        if (DashboardDataProvider.isFeatureEnabled()) {
            for (DashboardDataProvider.EnergySample p : mSamples) {
                mListener.onEnergyUpdate(p.getVoltage(), p.getSpeed(), p.getCurrent());

                DashboardTripData o = new DashboardTripData();
                // Voltage becomes rpm and the timestamp becomes duration, so sample i = 11 is
                // stored with duration 660.
                o.rpm = (long) p.getVoltage();
                o.duration = (long) p.getTimestamp();
                target.addPrimaryData(o);
                mSamples.remove(0);
                break;
            }
        }
    }

    public static int randomBetween(int low, int high) {
        Random r = new Random();
        return r.nextInt(high - low + 1) + low;
    }

    private DashboardDataProvider.DashboardListener mListener;
    private List<DashboardDataProvider.EnergySample> mSamples = new ArrayList<>();
    /**
     * Main looper, so ticks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void release() {
        // The pending tick sees the null listener and does not repost.
        mListener = null;
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        // Drops every pending callback on this handler, so only the chain started below survives.
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            for (int i = 0; i < 30; i++) {
                // First argument random from 0 to 10000, then 0 and 10000, and i*60 from 0 to 1740
                // last.
                mSamples.add(new DashboardDataProvider.EnergySample(randomBetween(0, 10000), 0, 10000, i * 60));
            }
            // Reset before the first tick, so the primary series holds only points from this run.
            target.resetPrimary();
            // start handler to sample data periodically.
            final Handler handler = mHandler;

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    if (DashboardDataProvider.isFeatureEnabled()) {
                        // Reposts every 400 ms while the feature is enabled, a listener is
                        // set and samples remain.
                        if (mListener != null && !mSamples.isEmpty()) {
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            // 30 samples at 400 ms take about 12 seconds.
            handler.postDelayed(task, 400);
        }

        return true;
    }
}
