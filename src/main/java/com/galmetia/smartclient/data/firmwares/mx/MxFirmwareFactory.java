/*
 * Picks the Firmware for an Mx version through one lazily created factory instance. Both paths
 * turn on isMoreThanMR0M_SubECU. With app feature 38 off, a passing version gets Mr0MFirmware.
 * With it on, versions passing isMoreThanMR1R_Mx777 get Mr1RFirmware, and the rest get
 * Mr0MRNFirmware.
 */
package com.galmetia.smartclient.data.firmwares.mx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;
import com.galmetia.smartclient.data.firmwares.Mr0MFirmware;
import com.galmetia.smartclient.data.firmwares.Mr0MRNFirmware;
import com.galmetia.smartclient.data.firmwares.rx.Mr1RFirmware;

import com.galmetia.smartclient.customize.CustomizeMgr;

public class MxFirmwareFactory implements IFirmwareFactory {

    private static class InstanceHolder {
        private static final MxFirmwareFactory instance = new MxFirmwareFactory();

        static MxFirmwareFactory get() {
            return instance;
        }
    }

    public static MxFirmwareFactory getInstance() {
        return InstanceHolder.get();
    }

    private MxFirmwareFactory() {
        // do nothing
    }

    @Override
    public Firmware getFirmware(FWVersionData fwVersion) {
        // Unlike the Jx and Px factories, this branch falls back below Mr1RFirmware, so an Mx
        // version still gets a Firmware with feature 38 on when the Mr1R check fails.
        if (CustomizeMgr.getInstance().hasAppFeature(38)) {
            if (fwVersion.isMoreThanMR1R_Mx777()) {
                return Mr1RFirmware.getInstance();
            } else {
                if (fwVersion.isMoreThanMR0M_SubECU()) {
                    return Mr0MRNFirmware.getInstance();
                } else {
                    return null;
                }
            }
        }

        if (fwVersion.isMoreThanMR0M_SubECU()) {
            return Mr0MFirmware.getInstance();
        } else {
            // A version failing isMoreThanMR0M_SubECU gets null whichever way feature 38 is set.
            return null;
        }
    }

}
