/*
 * Picks the Firmware for a Px version through one lazily created factory instance. With app
 * feature 38 on, only versions passing isMoreThanMR1R_Px777 get a result, and that result is
 * Mr1RFirmware. Otherwise the version is tested against six Px tiers from newest to oldest, and
 * the first passing test decides.
 */
package com.galmetia.smartclient.data.firmwares.px;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;
import com.galmetia.smartclient.data.firmwares.rx.Mr1RFirmware;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class PxFirmwareFactory implements IFirmwareFactory {

    private static class InstanceHolder {
        private static final PxFirmwareFactory instance = new PxFirmwareFactory();

        static PxFirmwareFactory get() {
            return instance;
        }
    }

    public static PxFirmwareFactory getInstance() {
        return InstanceHolder.get();
    }

    private PxFirmwareFactory() {
        // do nothing
    }

    @Override
    public Firmware getFirmware(FWVersionData fwVersion) {
        if (CustomizeMgr.getInstance().hasAppFeature(38)) {
            if (fwVersion.isMoreThanMR1R_Px777()) {
                return Mr1RFirmware.getInstance();
            } else {
                return null;
            }
        }

        // A version passing both isMoreThanMR3P and isMoreThanMR2P gets Mr3PFirmware because the
        // newer check comes first; changing the order would hand out an older tier's capabilities.
        if (fwVersion.isMoreThanMR3_1P()) {
            return Mr3_1PFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR3P()) {
            return Mr3PFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR2_5P()) {
            return Mr2_5PFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR2P()) {
            return Mr2PFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR1_2P()) {
            return Mr1_2PFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR1P()) {
            return Mr1PFirmware.getInstance();
        }
        // Reached when the version fails isMoreThanMR1P and every newer test.
        return null;
    }

}
