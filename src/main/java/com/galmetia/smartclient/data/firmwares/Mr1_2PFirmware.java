/*
 * Same as Mr1PFirmware except that birthday date is supported. FirmwareFactory tests
 * isMoreThanMR1_2P before the Mr1P check. The private constructor means no class can extend it.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class Mr1_2PFirmware extends Mr1PFirmware {

    private static Mr1_2PFirmware sInstance;

    private Mr1_2PFirmware() {
    }

    static Mr1_2PFirmware getInstance() {
        if (Mr1_2PFirmware.sInstance == null) {
            AppLog.debug("[Mr1_2PFirmware] getInstance:Mr1_2PFirmware()");
            synchronized (Mr1_2PFirmware.class) {
                Mr1_2PFirmware.sInstance = new Mr1_2PFirmware();
            }
        }

        return Mr1_2PFirmware.sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }

}
