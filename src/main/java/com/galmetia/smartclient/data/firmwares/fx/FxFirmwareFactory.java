/*
 * Maps firmware version data to the singleton for an F-series release. Unlike the B factory, it
 * checks no series flag and has no enum step.
 */
package com.galmetia.smartclient.data.firmwares.fx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;

public class FxFirmwareFactory implements IFirmwareFactory {
    // singleton {
    private static class InstanceHolder {
        private final static FxFirmwareFactory instance = new FxFirmwareFactory();
        static FxFirmwareFactory getHeldInstance() { return instance; }
    }
    public static FxFirmwareFactory getInstance() { return InstanceHolder.getHeldInstance(); }
    // } singleton

    @Override
    public Firmware getFirmware(FWVersionData fwVersionData) {
        // Checks run from the newest release down, so the first test that passes picks the
        // release. For example, data passing both the MR2F and MR2.5F tests gets MR2.5F. Data
        // matching none returns null. fwVersionData must be non-null, since it is dereferenced
        // unchecked.
        if (fwVersionData.isMoreThanMR3F()) { return Mr3FFirmware.getInstance(); }

        if (fwVersionData.isMoreThanMR2_5F()) { return Mr2_5FFirmware.getInstance(); }

        if (fwVersionData.isMoreThanMR2F()) { return Mr2FFirmware.getInstance(); }

        if (fwVersionData.isMoreThanMR1F()) { return Mr1FFirmware.getInstance(); }

        return null;
    }
}
