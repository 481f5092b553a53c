/*
 * Px tier for versions passing isMoreThanMR1_2P but not isMoreThanMR2P; it keeps every
 * Mr1PFirmware answer and adds birthday date support.
 */
package com.galmetia.smartclient.data.firmwares.px;

import logging.Logger;

public class Mr1_2PFirmware extends Mr1PFirmware {
    private static Mr1_2PFirmware sInstance;

    /**
     * Private, unlike the other tiers' constructors, so no other class can extend this one.
     */
    private Mr1_2PFirmware() {}

    static Mr1_2PFirmware getInstance() {
        if (sInstance == null) {
            Logger.info("[Mr1_2PFirmware] getInstance:Mr1_2PFirmware()");
            synchronized (Mr1_2PFirmware.class) {
                sInstance = new Mr1_2PFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }
}
