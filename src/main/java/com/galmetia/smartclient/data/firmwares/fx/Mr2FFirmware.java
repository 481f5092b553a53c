/*
 * MR2F singleton: MR1F capabilities plus enhanced handle lock and specific handle lock.
 */
package com.galmetia.smartclient.data.firmwares.fx;

import logging.Logger;

public class Mr2FFirmware extends Mr1FFirmware {
    private static Mr2FFirmware sInstance;

    Mr2FFirmware() {

    }

    /**
     * The log line runs before the inner null check, so it can appear even when no new instance is
     * made.
     */
    static Mr2FFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr2FFirmware.class) {
                Logger.logMessage("Mr2FFirmware()");
                if (sInstance == null) {
                    sInstance = new Mr2FFirmware();
                }
            }
        }

        return sInstance;
    }

    @Override
    public boolean isEnhancedHandleLock() { return true; }

    @Override
    public boolean isSpecificHandleLockSupported() { return true; }


}
