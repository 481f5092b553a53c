/*
 * MR3F singleton, the newest F release: MR2.5F capabilities plus moto quick start.
 * FxFirmwareFactory checks for it first.
 */
package com.galmetia.smartclient.data.firmwares.fx;

import logging.Logger;

public class Mr3FFirmware extends Mr2_5FFirmware {
    private static Mr3FFirmware sInstance;

    Mr3FFirmware() {

    }

    /**
     * Same double-checked lazy creation; the log message records each entry into the lock, not
     * only actual creation.
     */
    static Mr3FFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr3FFirmware.class) {
                Logger.logMessage("Mr3FFirmware()");
                if (sInstance == null) {
                    sInstance = new Mr3FFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

}
