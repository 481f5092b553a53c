/*
 * Streams 20 random samples to the listener after a 12-second delay, then one every 400 ms on the
 * main thread. The handler and task are not kept in fields, so nothing removes a pending tick. The
 * repost check looks only at the feature flag and the list, so clearing the list in release is
 * what ends the chain.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SlowRandomPointSource implements DashboardDataProvider.ListenerSlot {
    /**
     * Polls the head: it reports the first sample, removes index 0 and breaks before the iterator
     * advances. Both an empty list and a null listener do nothing.
     */
    private void dispatchNext() {
        if (mListener == null) return;
        if (DashboardDataProvider.isFeatureEnabled()) {
            for (DashboardDataProvider.EnergySample p : mSamples) {
                mListener.onEnergyUpdate(p.getVoltage(), p.getSpeed(), p.getCurrent());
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

    @Override
    public void release() {
        mListener = null;
        // An empty list makes the repost check below fail, so the chain stops at its next tick.
        mSamples.clear();
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        mListener = listener;
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            for (int i = 0; i < 20; i++) {
                // First argument random from 0 to 20, then 0 and 20, and i*60 from 0 to 1140 last.
                mSamples.add(new DashboardDataProvider.EnergySample(randomBetween(0, 20), 0, 20, i * 60));
            }

            // start handler to sample data periodically.
            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    if (DashboardDataProvider.isFeatureEnabled()) {
                        if (mSamples.size() > 0) {
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            // The first dispatch waits 12000 ms, so the last of the 20 samples comes about 12 + 19
            // × 0.4 = 19.6 seconds after the call.
            handler.postDelayed(task, 12000);
        }

        return true;
    }
}
