/*
 * Extends the Mr2_5PFirmware capability set with motorcycle quick start switched on. The private
 * constructor leaves getInstance, which lazily creates and caches the object, as the only way to
 * build one.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr3PFirmware extends Mr2_5PFirmware {
    private static Mr3PFirmware sInstance = null;

    private Mr3PFirmware() {

    }

    static Mr3PFirmware getInstance() {
        if (sInstance==null) {
            AppLog.debug("[Mr3PFirmware] getInstance:Mr3PFirmware()");
            synchronized (Mr3PFirmware.class) {
                sInstance = new Mr3PFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

}
