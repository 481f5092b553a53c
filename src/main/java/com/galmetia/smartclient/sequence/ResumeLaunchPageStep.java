/*
 * Pipeline step that holds the chain until the incoming data names the launch page's tab. It then
 * moves the pager to that page once and, on every pass, marks the controller as ready to move.
 */
package com.galmetia.smartclient.sequence;

import app.log.AppLog;

import com.galmetia.smartclient.customize.MainPagerController;

public class ResumeLaunchPageStep extends SeqStep {


    private MainPagerController mController;
    private int                 mPageIdx    = -1;
    private boolean             mCompleted = false;


    public ResumeLaunchPageStep(MainPagerController controller, int initialPage) {

        mController = controller;
        mPageIdx = initialPage;
    }

    @Override
    protected boolean analyze(String data) {

        boolean isCompleted = true;
        if (false == mCompleted) {

            // The data must equal the tab's page name exactly, so any other page's data keeps this
            // step, and everything after it, waiting.
            if ((null == mController) ||
                (-1 == mPageIdx) ||
                (false == MainPagerController.pageNameForTab(mPageIdx).equals(data))) {

                isCompleted = false;
            }
            else {

                AppLog.debugTagged("SeqResumeLaunchPage", "analyze: completed: " + mPageIdx);
                mController.gotoPage(mPageIdx);

                //  only done once.
                mCompleted = true;
            }
        }

        //  the controller is flagged on every pass, whether or not the page matched.
        if (null != mController) {

            mController.gotoReady = true;
        }

        return (isCompleted);
    }
}
