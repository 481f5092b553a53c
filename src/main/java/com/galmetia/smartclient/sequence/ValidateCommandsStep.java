/*
 * Pipeline step that waits until the data for each expected entry has arrived, matching by string
 * hash code, and then notifies the listener once.
 */
package com.galmetia.smartclient.sequence;

import android.util.SparseArray;

import app.log.AppLog;

import com.galmetia.smartclient.customize.MainPagerController;

public class ValidateCommandsStep extends SeqStep {

    //  keyed by the hash code of the data expected to arrive.
    private SparseArray<String>                 mPageControls       = new SparseArray<>();
    private MainPagerController.PagerReadyCallback                  mListener ;


    public ValidateCommandsStep(MainPagerController.PagerReadyCallback listener, int initialPage) {

        // Only the key is compared against incoming data; the stored page control value is never
        // read.
        mPageControls.put(347482165, MainPagerController.pageControlForTab(initialPage));
        mListener = listener;
    }

    @Override
    protected boolean analyze(String data) {

        boolean isCompleted = true;
        if (0 != mPageControls.size()) {

            // Data with any other hash code removes nothing, and the step keeps blocking the
            // chain.
            mPageControls.remove(data.hashCode());
            // Once the map is empty, later passes skip this block and return true, so onReady is
            // not called again.
            isCompleted = (0 == mPageControls.size() ? true : false);
            if (true == isCompleted) {

                AppLog.debugTagged("SeqValidateCommandControls", "analyze: completed...");
                //  only once.
                if (null != mListener) {

                    mListener.onReady();
                }
            }
        }

        return (isCompleted);
    }
}
