package com.galmetia.smartclient.customize;

import android.os.Handler;
import android.os.Looper;

import com.galmetia.smartclient.sequence.SeqStep;

/**
 * Head of a step chain. It accepts any name and passes work to next, always on the main thread
 * after 150 ms.
 */
public class PageSequence extends SeqStep {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean analyze(String name) {
        return true;
    }

    /**
     * Returns at once; next is read when the delayed runnable runs, and nothing happens if it is
     * null.
     */
    public void advance() {
        // dispatch to the next step on the main thread after a short delay
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != next) {
                    next.dispatch(null);
                }
            }
        }, 150);
    }

    public void advanceTo(String name) {
        // dispatch the name to the next step on the main thread after a short delay
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != next) {
                    next.dispatch(name);
                }
            }
        }, 150);
    }
}
