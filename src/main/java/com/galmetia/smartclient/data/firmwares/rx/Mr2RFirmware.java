/*
 * Adds six feature flags on top of Mr1RFirmware, including auto headlight, power mode, AVAS and
 * left-hand drive. It keeps every answer it inherits and holds a separate singleton.
 */
package com.galmetia.smartclient.data.firmwares.rx;

public class Mr2RFirmware extends Mr1RFirmware {

    private static class InstanceHolder {
        private static final Mr2RFirmware sInstance = new Mr2RFirmware();
    }

    public static Mr2RFirmware getInstance() {
        return InstanceHolder.sInstance;
    }

    protected Mr2RFirmware() {
        super();
    }
    /**
     * Each override below only turns a feature on; none turns an inherited one off.
     */
    @Override
    public boolean isSupportAutoHeadLight() {
        return true;
    }

    @Override
    public boolean isSupportPowerMode() {
        return true;
    }

    @Override
    public boolean isSupportAVASMode() {
        return true;
    }

    @Override
    public boolean isSupportACLSensitivity() {
        return true;
    }

    @Override
    public boolean isSupportThrottleSensitivity() {
        return true;
    }

    @Override
    public boolean isSupportLeftHandDrive() {
        return true;
    }

}
