/*
 * Streams 20 random samples to the listener, one every 400 ms on the main thread. Each setListener
 * call refills the list, makes a new handler and task, and records that task in mTask. A task
 * reposts only while it is still mTask, so an earlier chain stops at its next run once a newer
 * call has replaced it. The constructor ignores its provider.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomPointSource implements DashboardDataProvider.ListenerSlot {
    /**
     * The provider argument is not kept.
     */
    public RandomPointSource(DashboardDataProvider target) {}

    /**
     * Polls the head: it reports the first sample, removes index 0 and breaks before the iterator
     * advances. An empty list does nothing.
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
    /**
     * The most recent task; older tasks compare themselves to it to decide whether to keep
     * reposting.
     */
    private Runnable mTask;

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
        mListener = listener;
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            for (int i = 0; i < 20; i++) {
                // First argument random from 0 to 80, then 0 and 80, and i*60 from 0 to 1140 last.
                mSamples.add(new DashboardDataProvider.EnergySample(randomBetween(0, 80), 0, 80, i * 60));
            }

            // start handler to sample data periodically.
            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    if (DashboardDataProvider.isFeatureEnabled()) {
                        // Reposts every 400 ms while the feature is enabled, samples remain, a
                        // listener is set and this is the latest task.
                        if (mTask == this && mListener != null && !mSamples.isEmpty()) {
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            mTask = task;
            // The first dispatch comes 400 ms after the call, and 20 samples take about 8 seconds.
            handler.postDelayed(task, 400);
        }

        return true;
    }
}
