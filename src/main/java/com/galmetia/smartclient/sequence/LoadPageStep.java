/*
 * Pipeline step that waits for a pager controller and page index to be present and remembers once
 * the controller reports that page as ready.
 */
package com.galmetia.smartclient.sequence;

import app.log.AppLog;

import com.galmetia.smartclient.customize.MainPagerController;

public class LoadPageStep extends SeqStep {


    private MainPagerController mController;
    private int                 mPageIdx = -1;
    private boolean             mLoaded;


    public LoadPageStep(MainPagerController controller, int pageIdx) {

        mController = controller;
        mPageIdx = pageIdx;
    }

    @Override
    protected boolean analyze(String data) {

        // Completion does not depend on readiness: only a missing controller or unset index (-1)
        // stops the chain.
        boolean isCompleted = true;
        if (false == mLoaded) {

            if ((null == mController) || (-1 == mPageIdx)) {

                isCompleted = false;
            }
            else {

                AppLog.debugTagged("SeqLoadPageContent", "analyze:mController.load: " + mPageIdx);
                // Latches mLoaded once the page is ready, which stops further readiness checks on
                // later passes.
                mLoaded = true == mController.isPageReady(mPageIdx) ? true : mLoaded;
            }
        }

        return (isCompleted);
    }
}
