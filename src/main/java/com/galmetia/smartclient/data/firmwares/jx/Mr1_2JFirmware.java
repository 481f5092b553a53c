/*
 * Newest Jx tier, returned for any version passing isMoreThanMR1_2J while app feature 38 is off;
 * it adds walking, escort and riding mode support to everything inherited from Mr1_1JFirmware.
 */
package com.galmetia.smartclient.data.firmwares.jx;

public class Mr1_2JFirmware extends Mr1_1JFirmware {

    private static Mr1_2JFirmware sInstance;
    protected Mr1_2JFirmware() {}

    static Mr1_2JFirmware getInstance() {
        if (sInstance == null) {
            synchronized (Mr1_2JFirmware.class) {
                sInstance = new Mr1_2JFirmware();
            }
        }
        return sInstance;
    }

    @Override
    public boolean isSupportWalkingMode() {
        return true;
    }

    @Override
    public boolean isSupportEscortMode() {
        return true;
    }

    @Override
    public boolean isSupportRidingMode() { return true; }
}
