/*
 * MR7 B singleton with exactly the MR6.5 capabilities, including the four turn-assist light modes;
 * the factory still maps MR7 to its own object.
 */
package com.galmetia.smartclient.data.firmwares.bx;

public class Mr7BFirmware extends Mr6_5BFirmware {
    private static Mr7BFirmware sInstance;

    Mr7BFirmware() { }

    static Mr7BFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr7BFirmware.class) {
                sInstance = new Mr7BFirmware();
            }
        }

        return sInstance;
    }
}
