/*
 * MR2.5F singleton: MR2F capabilities with sound pattern switched on, reversing the false that
 * MR1F sets.
 */
package com.galmetia.smartclient.data.firmwares.fx;

import logging.Logger;

public class Mr2_5FFirmware extends Mr2FFirmware {
    private static Mr2_5FFirmware sInstance;

    Mr2_5FFirmware() {

    }

    /**
     * Same double-checked creation as MR2F; the second test stops a second instance when two
     * callers reach the lock together.
     */
    static Mr2_5FFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr2_5FFirmware.class) {
                Logger.logMessage("Mr2_5FFirmware()");
                if (sInstance == null) {
                    sInstance = new Mr2_5FFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isSupportSoundPattern() {
        return true;
    }


}
