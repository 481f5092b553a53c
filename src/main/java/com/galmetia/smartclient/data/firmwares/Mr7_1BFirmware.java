/*
 * Adds motorcycle quick start to the Mr7BFirmware set, logging under its TAG inside the locked
 * block each time a new object is built.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr7_1BFirmware extends Mr7BFirmware {

    private static Mr7_1BFirmware sInstance = null;
    /**
     * Tag passed to AppLog.debugTagged when getInstance creates the object.
     */
    private static String TAG = "Mr7_1BFirmware";

    Mr7_1BFirmware() {

    }

    static Mr7_1BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr7_1BFirmware.class) {
                AppLog.debugTagged(TAG, "Mr7_1BFirmware");
                sInstance = new Mr7_1BFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

}
