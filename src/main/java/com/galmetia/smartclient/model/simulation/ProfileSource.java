/*
 * Replays a fixed profile of energy samples to the listener one at a time, every 400 ms on the
 * main thread. setListener clears and refills the list, cancels the task it posted earlier through
 * mTask, and posts a new one. dispatchNext pops the head and passes it to onEnergyUpdate. The
 * first arguments rise from 0 to 101, fall back through 55 down to 4, then end with 22, 8 and two
 * zeros, while the other three arguments stay 0, 130 and 0. The constructor ignores its provider,
 * so nothing is stored there.
 */
package com.galmetia.smartclient.model.simulation;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.model.DashboardDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Dispatch fixed profile data.
 */
public class ProfileSource implements DashboardDataProvider.ListenerSlot {
    /**
     * The provider argument is not kept.
     */
    public ProfileSource(DashboardDataProvider target) {}

    /**
     * The loop acts as a poll: it reports the first sample, removes index 0 and breaks before the
     * iterator advances, so the removal never meets the iterator's modification check. An empty
     * list does nothing.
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

    private DashboardDataProvider.DashboardListener mListener;
    private List<DashboardDataProvider.EnergySample> mSamples = new ArrayList<>();
    /**
     * Main looper, so dispatches reach the listener on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last task posted, kept so the next setListener call can remove it from the handler.
     */
    private Runnable mTask;

    @Override
    public void release() {
        // Only the listener is cleared; the pending tick sees null and does not repost.
        mListener = null;
    }

    @Override
    public DashboardDataProvider.DashboardListener getListener() {
        return mListener;
    }

    @Override
    public boolean setListener(DashboardDataProvider.DashboardListener listener) {
        mListener = listener;
        // Clearing before the refill restarts the profile at its first sample instead of appending
        // a second copy. If the flag is off, the list stays empty and any earlier task stops at
        // its next run.
        mSamples.clear();

        if (DashboardDataProvider.isFeatureEnabled()) {
            // Opening ramp: 0 to 20 in steps of 5, held at 20 for two more samples, then 22, 24
            // and 25.
            mSamples.add(new DashboardDataProvider.EnergySample(0, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(5, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(10, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(15, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(20, 0, 130, 0));

            mSamples.add(new DashboardDataProvider.EnergySample(20, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(20, 0, 130, 0));

            mSamples.add(new DashboardDataProvider.EnergySample(22, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(24, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(25, 0, 130, 0));

            // i from 0 to 9 gives 31, 34, up to 58.
            for (int i = 0; i < 10; i++) {
                mSamples.add(new DashboardDataProvider.EnergySample(31 + (3 * i), 0, 130, 0));
            }

            // The next loop also starts at 61, so 61 appears twice in a row.
            mSamples.add(new DashboardDataProvider.EnergySample(61, 0, 130, 0));

            // 61, 65, up to 97.
            for (int i = 0; i < 10; i++) {
                mSamples.add(new DashboardDataProvider.EnergySample(61 + (4 * i), 0, 130, 0));
            }

            // 101, 97, down to 65; the single 101 is the highest value in the profile.
            for (int i = 0; i < 10; i++) {
                mSamples.add(new DashboardDataProvider.EnergySample(101 - (4 * i), 0, 130, 0));
            }

            // A drop to 55, held for three samples, then down in steps of 3 to 28.
            mSamples.add(new DashboardDataProvider.EnergySample(55, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(55, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(55, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(52, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(49, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(46, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(43, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(40, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(37, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(34, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(31, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(28, 0, 130, 0));

            // A tail falling from 20 to 4, mostly in steps of 1 or 2, with 13 repeated.
            mSamples.add(new DashboardDataProvider.EnergySample(20, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(18, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(16, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(15, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(13, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(13, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(12, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(11, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(10, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(9, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(8, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(7, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(6, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(5, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(4, 0, 130, 0));

            // A brief 22 and 8, then two zeros end the profile.
            mSamples.add(new DashboardDataProvider.EnergySample(22, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(8, 0, 130, 0));

            mSamples.add(new DashboardDataProvider.EnergySample(0, 0, 130, 0));
            mSamples.add(new DashboardDataProvider.EnergySample(0, 0, 130, 0));

            // start handler to sample data periodically.
            final Handler handler = mHandler;

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    dispatchNext();

                    // While the feature stays enabled, the task reposts every 400 ms until the
                    // list is empty or the listener is released. Each setListener call cancels
                    // the earlier chain before starting a new one.
                    if (DashboardDataProvider.isFeatureEnabled()) {
                        if (mSamples.size() > 0 && mListener != null) {
                            handler.postDelayed(this, 400);
                        }
                    }
                }
            };

            // Without this removal, the old and new tasks would both pop from the refilled list on
            // separate 400 ms cadences.
            if (mTask != null) handler.removeCallbacks(mTask);
            mTask = task;
            // The profile has 72 samples, so a full replay takes about 72 × 400 ms = 28.8 s.
            handler.postDelayed(task, 400);
        }

        return true;
    }
}
