/*
 * Chooses the capability profile for the scooter whose firmware version AppConfig holds. With no
 * stored version it returns the default profile. Otherwise it asks the Bx factory first, and only
 * on null does it run a fixed chain of version checks. The first true check decides, and the
 * default profile closes the chain.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.model.AppConfig;

import app.log.AppLog;

public class FirmwareFactory {

    public static Firmware getFirmware() {
        FWVersionData fwVersionData = AppConfig.getInstance().getScooterFwVersion();

        if (fwVersionData == null) {
            // Without version data no check can run, so the profile with nearly every feature off
            // is returned.
            return BaseFirmware.getInstance();
        }

        Firmware currentBase = BxFirmwareFactory.getFirmware(fwVersionData);
        AppLog.debugTagged("FirmwareFactory", "BxFirmwareFactory.getFirmware : " + currentBase);
        // A Bx match returns at once and skips every check below.
        if (currentBase != null) {
            return currentBase;
        } else if (fwVersionData.isMoreThanMR3P()) {
            currentBase = Mr3PFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR2_5P()) {
            currentBase = Mr2_5PFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR2P()) {
            currentBase = Mr2PFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR1_2P()) {
            currentBase = Mr1_2PFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR1P()) {
            currentBase = Mr1PFirmware.getInstance();
        } else if (fwVersionData.isAxFirmware()) {
            // Ax firmware below both Ax checks still gets AxBaseFirmware, not the plain default.
            if (fwVersionData.isMoreThanMR6_1A()) {
                currentBase = Mr6_1AFirmware.getInstance();
            } else if (fwVersionData.isMoreThanMR6A()) {
                currentBase = Mr6AFirmware.getInstance();
            } else {
                currentBase = AxBaseFirmware.getInstance();
            }
        } else if (fwVersionData.isMoreThanMR2_5F()) {
            currentBase = Mr2_5FFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR2F()) {
            currentBase = Mr2FFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR1F()) {
            currentBase = Mr1FFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR1_1J()) {
            currentBase = Mr1_1JFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR0_5J()) {
            currentBase = Mr0_5JFirmware.getInstance();
        } else if (fwVersionData.isMoreThanMR0J()) {
            currentBase = Mr0JFirmware.getInstance();
        } else {
            currentBase = BaseFirmware.getInstance();
        }

        return currentBase;
    }
}
