/*
 * On setListener, fills a queue with 20 random samples and clears the provider's secondary series.
 * It then starts a main-thread task that, every 400 ms, sends the head sample to the listener
 * through onEnergyUpdate and stores it in the provider through addSecondaryData. The chain ends
 * when the queue is empty, the listener is released or the feature flag is off.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PacketStepSource implements DashboardDataProvider.ListenerSlot {
    public PacketStepSource(DashboardDataProvider target) {
        this.target = target;
    }
    private DashboardDataProvider target = null;
    /**
     * The loop body runs at most once: it reports the first element, removes index 0 and breaks
     * before the iterator advances, which makes the loop a poll of the head; the break keeps the
     * removal from tripping the ArrayList iterator's concurrent-modification check. An empty list
     * does nothing.
     */
    private void dispatchNext() {
        if (mListener == null) return;
        if (DashboardDataProvider.isFeatureEnabled()) {
            for (DashboardDataProvider.EnergySample p : mSamples) {
                mListener.onEnergyUpdate(p.getVoltage(), p.getSpeed(), p.getCurrent());
                DashboardTripData o = new DashboardTripData();
                // Voltage becomes torque and the timestamp becomes duration, so sample i is stored
                // with duration i*60, for example 0, 60, 120.
                o.torque = (long) p.getVoltage();
                o.duration = (long) p.getTimestamp();
                target.addSecondaryData(o);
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
     * Bound to the main looper, so ticks run on the UI thread whichever thread calls setListener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void release() {
        // Only the listener is cleared; a pending tick still fires once, finds null, and does not
        // repost.
        mListener = null;
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        // Drops every pending callback on this handler, so only the chain started below survives a
        // repeated call.
        mHandler.removeCallbacksAndMessages(null);
        mListener = listener;
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            for (int i = 0; i < 20; i++) {
                // 20 samples, each with a random first argument from 0 to 30, 0 and 30 as the next
                // two, and i*60 as the last, from 0 to 1140.
                mSamples.add(new DashboardDataProvider.EnergySample(randomBetween(0, 30), 0, 30, i * 60));
            }
            // Reset before the first tick, so the secondary series holds only points from this
            // run.
            target.resetSecondary();
            // start handler to sample data periodically.
            final Handler handler = mHandler;

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    if (DashboardDataProvider.isFeatureEnabled()) {
                        if (mListener != null && !mSamples.isEmpty()) {
                            // Reposts every 400 ms while the feature is enabled, a listener is
                            // set and samples remain.
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            // The first dispatch comes 400 ms after the call, and 20 samples take about 8 seconds
            // in all.
            handler.postDelayed(task, 400);
        }

        return true;
    }
}
