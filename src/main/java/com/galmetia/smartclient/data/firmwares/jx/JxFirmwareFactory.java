/*
 * Picks the capability object for a Jx firmware version, returning a shared Firmware instance or
 * null when no tier matches. The factory itself is one instance, created lazily through the holder
 * class. getFirmware first checks app feature 38, which limits the choice to Mr1RFirmware;
 * otherwise it tests the Jx tiers from newest to oldest.
 */
package com.galmetia.smartclient.data.firmwares.jx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;
import com.galmetia.smartclient.data.firmwares.rx.Mr1RFirmware;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class JxFirmwareFactory implements IFirmwareFactory {

    private static class InstanceHolder {
        private static final JxFirmwareFactory instance = new JxFirmwareFactory();

        static JxFirmwareFactory get() {
            return instance;
        }
    }

    public static JxFirmwareFactory getInstance() {
        return InstanceHolder.get();
    }

    private JxFirmwareFactory() {
        // do nothing
    }

    @Override
    public Firmware getFirmware(FWVersionData fwVersion) {
        // With feature 38 on, the Jx tier chain below is skipped entirely, so even a version
        // passing isMoreThanMR1_2J gets null unless isMoreThanMR1R_Jx777 holds.
        if (CustomizeMgr.getInstance().hasAppFeature(38)) {
            if (fwVersion.isMoreThanMR1R_Jx777()) {
                return Mr1RFirmware.getInstance();
            } else {
                return null;
            }
        }

        // The first passing check wins, so a version passing both isMoreThanMR1_2J and
        // isMoreThanMR0J gets Mr1_2JFirmware.
        if (fwVersion.isMoreThanMR1_2J()) {
            return Mr1_2JFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR1_1J()) {
            return Mr1_1JFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR0_5J()) {
            return Mr0_5JFirmware.getInstance();
        } else if (fwVersion.isMoreThanMR0J()) {
            return Mr0JFirmware.getInstance();
        }
        // Reached when the version fails isMoreThanMR0J and every newer check; the null goes to
        // the caller unchanged.
        return null;
    }

}
