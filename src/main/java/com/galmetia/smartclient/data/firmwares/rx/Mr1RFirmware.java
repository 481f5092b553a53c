/*
 * Adds nothing to Mr0_5RFirmware, so it answers every capability query the same way, and it has
 * its own singleton instance.
 */
package com.galmetia.smartclient.data.firmwares.rx;

public class  Mr1RFirmware extends Mr0_5RFirmware {

    private static class InstanceHolder {
        private static final Mr1RFirmware sInstance = new Mr1RFirmware();
    }

    public static Mr1RFirmware getInstance() {
        return InstanceHolder.sInstance;
    }

    protected Mr1RFirmware() {
        super();
    }
}
