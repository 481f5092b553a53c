/*
 * Maps Bx firmware to a per-release profile in two steps. The version-data overload checks the
 * firmware family and reads the ECU main version, and BX.getInstance turns that into a constant.
 * The enum overload then picks the matching singleton. A null result means no Bx profile applies,
 * and FirmwareFactory then runs its own checks.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.enums.firmwares.BX;

import app.log.AppLog;

class BxFirmwareFactory {

    public static Firmware getFirmware(FWVersionData fwVersionData) {
        Firmware firmware = null;
        VersionCode ecuVersion = fwVersionData.getEcuMainVersionCode();
        AppLog.debugTagged("BxFirmwareFactory", "ecuVersion : " + ecuVersion);
        // Both conditions are needed: non-Bx data or a missing ECU version yields null without
        // consulting BX.
        if (fwVersionData.isBxFirmware() && ecuVersion != null) {
            BX bx = BX.getInstance(ecuVersion);
            firmware = getFirmware(bx);
        }
        return firmware;
    }

    public static Firmware getFirmware(BX bx) {
        AppLog.debugTagged("BxFirmwareFactory", "currentBase: " + bx);

        // Switching on a null enum throws NullPointerException, so this guard turns an unknown
        // version into a plain null.
        if (bx == null)
            return null;

        Firmware firmware = null;
        switch (bx) {
            case MR5: {
                firmware = Mr5BFirmware.getInstance();
            } break;
            case MR5_2: {
                firmware = Mr5_2BFirmware.getInstance();
            } break;
            case MR6: {
                firmware = Mr6BFirmware.getInstance();
            } break;
            case MR6_5: {
                firmware = Mr6_5BFirmware.getInstance();
            } break;
            case MR7: {
                firmware = Mr7BFirmware.getInstance();
            } break;
            case MR7_1: {
                firmware = Mr7_1BFirmware.getInstance();
            } break;
            default:
                break;
        }
        return firmware;
    }
}
