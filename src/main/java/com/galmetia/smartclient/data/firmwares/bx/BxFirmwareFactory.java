/*
 * Turns firmware version data into the singleton Firmware object for a B-series ECU release. The
 * data-based getFirmware checks its input, reads the ECU main version and maps it to a BX release
 * through BX.getInstance. It then hands off to the enum-based getFirmware, which picks the
 * matching class. Any null or unmatched input yields null rather than an exception.
 */
package com.galmetia.smartclient.data.firmwares.bx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.enums.firmwares.BX;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;
import com.galmetia.smartclient.data.firmwares.VersionCode;

import logging.Logger;

public class BxFirmwareFactory implements IFirmwareFactory {
    // singleton {
    private static class InstanceHolder {
        /**
         * Holder idiom: the class loader creates the factory the first time getInstance touches
         * InstanceHolder, which gives one instance without explicit locking.
         */
        private final static BxFirmwareFactory instance = new BxFirmwareFactory();
        static BxFirmwareFactory getHeldInstance() { return instance; }
    }
    public static BxFirmwareFactory getInstance() { return InstanceHolder.getHeldInstance(); }
    // } singleton

    @Override
    public Firmware getFirmware(FWVersionData fwVersionData) {
        if(fwVersionData == null) {
            Logger.log("BxFirmwareFactory", " skip (fwVersionData:null)");
            return null;
        }
        // Non-B firmware is turned away without a log entry, unlike the two null cases.
        if(!fwVersionData.isBxFirmware()) { return null; }

        VersionCode ecuVersion = fwVersionData.getEcuMainVersionCode();
        if(ecuVersion == null) {
            Logger.log("BxFirmwareFactory", " skip (ecuVersion:null)");
            return null;
        }

        BX currentBase = BX.getInstance(ecuVersion);

        return getFirmware(currentBase);
    }

    public Firmware getFirmware(BX currentBase) {

        Logger.log("BxFirmwareFactory", "currentBase: " + currentBase);
        // currentBase is logged before this check, so a null release still leaves a line in the
        // log.
        if(currentBase == null) {return null;}

        // Cases run from the newest release to the oldest; any BX value not listed falls to
        // default and returns null.
        switch (currentBase) {
            case MR7_5:
                return Mr7_5BFirmware.getInstance();
            case MR7_1:
                return Mr7_1BFirmware.getInstance();
            case MR7:
                return Mr7BFirmware.getInstance();
            case MR6_5:
                return Mr6_5BFirmware.getInstance();
            case MR6:
                return Mr6BFirmware.getInstance();
            case MR5_2:
                return Mr5_2BFirmware.getInstance();
            case MR5:
                return Mr5BFirmware.getInstance();
            default:
                return null;
        }
    }
}
