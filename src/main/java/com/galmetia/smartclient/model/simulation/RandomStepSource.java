/*
 * Streams 30 random samples to the listener through onEnergyUpdate, one every 400 ms on the main
 * thread. The handler and task are kept in fields, so setListener and release can both remove the
 * pending callback and stop the chain at once. The constructor ignores its provider.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomStepSource implements DashboardDataProvider.ListenerSlot {
    public RandomStepSource(DashboardDataProvider target) {}

    /**
     * Polls the head: it reports the first sample, removes index 0 and breaks before the iterator
     * advances. An empty list does nothing.
     */
    private void dispatchNext() {
        if (mListener == null) return;
        if (DashboardDataProvider.isFeatureEnabled()) {
            for (DashboardDataProvider.EnergySample p : mSamples) {
                mListener.onEnergyUpdate(p.getVoltage(), p.getSpeed(), p.getCurrent());
                DashboardTripData o = new DashboardTripData();
                o.throttle = (long) p.getVoltage();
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
     * Null until the first setListener call runs with the flag on, which is why each removal
     * checks it first.
     */
    private Handler mHandler;
    private Runnable mTask;

    @Override
    public void release() {
        mListener = null;
        // Removing the pending task stops the chain right away instead of on its next tick.
        if (mHandler != null) mHandler.removeCallbacks(mTask);
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        // Cancelled before the list is cleared and refilled, so the old task cannot pop a sample
        // from the new list.
        if (mHandler != null) mHandler.removeCallbacks(mTask);
        mListener = listener;
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            for (int i = 0; i < 30; i++) {
                // 30 samples: first argument random from 0 to 100, then 0 and 100, and i*60 from 0
                // to 1740 last.
                mSamples.add(new DashboardDataProvider.EnergySample(randomBetween(0, 100), 0, 100, i * 60));
            }

            // start handler to sample data periodically.
            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    if (DashboardDataProvider.isFeatureEnabled()) {
                        // Reposts every 400 ms while the feature is enabled, a listener is set and
                        // samples remain.
                        if (mListener != null && mSamples.size() > 0) {
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            // Stored before posting, so a later release or setListener call can remove this task.
            mHandler = handler;
            mTask = task;
            // 30 samples at 400 ms take about 12 seconds.
            handler.postDelayed(task, 400);
        }

        return true;
    }
}
