/*
 * Newest Px tier, returned when isMoreThanMR3_1P passes while app feature 38 is off; it adds
 * escort and walking modes to everything in Mr3PFirmware.
 */
package com.galmetia.smartclient.data.firmwares.px;

import logging.Logger;

public class Mr3_1PFirmware extends Mr3PFirmware {
    private static Mr3_1PFirmware sInstance;

    private Mr3_1PFirmware() {
    }

    static Mr3_1PFirmware getInstance() {
        if (sInstance == null) {
            Logger.info("[Mr3_1PFirmware] getInstance:Mr3_1PFirmware()");
            synchronized (Mr3_1PFirmware.class) {
                // Checks again under the lock, so a thread that waited there while another thread
                // built the instance returns that instance instead of creating a second one.
                if (sInstance == null) {
                    sInstance = new Mr3_1PFirmware();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }
}
