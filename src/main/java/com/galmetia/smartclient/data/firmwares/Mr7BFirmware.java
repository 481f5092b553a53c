/*
 * Keeps every Mr6_5BFirmware capability unchanged and only supplies its own lazily created, cached
 * object through getInstance.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr7BFirmware extends Mr6_5BFirmware {

    private static Mr7BFirmware sInstance = null;

    Mr7BFirmware(){

    }

    static Mr7BFirmware getInstance() {
        if (sInstance==null) {
            synchronized (Mr7BFirmware.class) {
                sInstance = new Mr7BFirmware();
            }
        }
        return sInstance;
    }

}
