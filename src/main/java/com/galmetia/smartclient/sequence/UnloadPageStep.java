/*
 * Pipeline step that clears the pager controller's commands the first time it runs with a
 * controller present. Later passes just report completion.
 */
package com.galmetia.smartclient.sequence;

import app.log.AppLog;

import com.galmetia.smartclient.customize.MainPagerController;

public class UnloadPageStep extends SeqStep {


    private MainPagerController   mController;
    private boolean               mUnloaded;



    public UnloadPageStep(MainPagerController controller) {

        mController = controller;
    }

    @Override
    protected boolean analyze(String data) {

        boolean isCompleted = true;
        if (false == mUnloaded) {

            // Without a controller nothing is cleared and the chain stops here, so a later pass
            // can retry.
            if (null == mController) {

                isCompleted = false;
            }
            else {

                AppLog.debugTagged("SeqUnloadPageContent", "analyze: completed: ");
                mController.resetCommands();
                // Set only after a reset, so resetCommands runs at most once per step instance.
                mUnloaded = true;
            }
        }

        return (isCompleted);
    }
}
