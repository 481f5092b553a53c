/*
 * Jx tier chosen when isMoreThanMR1_1J passes but isMoreThanMR1_2J does not; it inherits
 * everything from Mr0_5JFirmware and adds only quick start support.
 */
package com.galmetia.smartclient.data.firmwares.jx;

public class Mr1_1JFirmware extends Mr0_5JFirmware {

    private static Mr1_1JFirmware sInstance;
    protected Mr1_1JFirmware() {}

    static Mr1_1JFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr1_1JFirmware.class) {
                sInstance = new Mr1_1JFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }
}
