/*
 * Adds birthday date support to every Mr5BFirmware answer; with no constructor declared, the
 * default public one also allows objects to be built outside getInstance.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr5_2BFirmware extends Mr5BFirmware {
    private static Mr5_2BFirmware sInstance = null;

    static Mr5_2BFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr5_2BFirmware.class) {
                sInstance = new Mr5_2BFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isBirthdayDateSupported() {
        return true;
    }
}
