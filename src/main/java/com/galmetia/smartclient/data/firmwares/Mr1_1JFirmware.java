/*
 * Inherits the whole Mr0_5JFirmware profile, dashboard colors included, and adds only moto quick
 * start. FirmwareFactory picks it when isMoreThanMR1_1J holds and no earlier check matched.
 */
package com.galmetia.smartclient.data.firmwares;

public class Mr1_1JFirmware extends Mr0_5JFirmware {
    private static Mr1_1JFirmware sInstance;

    protected Mr1_1JFirmware() {
        super();
    }

    static Mr1_1JFirmware getInstance() {
        if (Mr1_1JFirmware.sInstance == null) {
            synchronized (Mr1_1JFirmware.class) {
                Mr1_1JFirmware.sInstance = new Mr1_1JFirmware();
            }
        }
        return Mr1_1JFirmware.sInstance;
    }

    @Override
    public boolean isSupportMotoQuickStart() {
        return true;
    }

}
