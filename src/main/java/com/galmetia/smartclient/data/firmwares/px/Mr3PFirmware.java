/*
 * Px tier for versions passing isMoreThanMR3P but not isMoreThanMR3_1P; it matches Mr2_5PFirmware
 * except that it reports quick start support, which Mr3_1PFirmware inherits.
 */
package com.galmetia.smartclient.data.firmwares.px;

import logging.Logger;

public class Mr3PFirmware extends Mr2_5PFirmware {
    private static Mr3PFirmware sInstance;

    Mr3PFirmware() {
    }

    static Mr3PFirmware getInstance() {
        if (sInstance == null) {
            Logger.info("[Mr3PFirmware] getInstance:Mr3PFirmware()");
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
