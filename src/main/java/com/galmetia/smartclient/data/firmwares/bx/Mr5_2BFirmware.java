/*
 * MR5.2 B singleton that keeps every MR5 capability and adds birthday-date support. Its sInstance
 * is separate from MR5's, so each class hands out its own object.
 */
package com.galmetia.smartclient.data.firmwares.bx;

public class Mr5_2BFirmware extends Mr5BFirmware {
    private static Mr5_2BFirmware sInstance;

    static Mr5_2BFirmware getInstance() {
        if (sInstance == null) {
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
