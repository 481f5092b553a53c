/*
 * Maps a reported firmware version to the matching AX feature profile. It returns null when the
 * version is not AX, so callers must check for null before using the result.
 */
package com.galmetia.smartclient.data.firmwares.ax;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;

public class AxFirmwareFactory implements IFirmwareFactory {
    public static AxFirmwareFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public Firmware getFirmware(FWVersionData fwVersionData) {
        if (fwVersionData.isAxFirmware()) {
            // The newest release is tested first, so a version that passes several isMoreThan
            // checks gets the latest profile. For example, a version passing MR6A and MR6_1A but
            // not MR7A gets Mr6_1AFirmware, and an AX version passing none of the checks gets
            // AxBaseFirmware.
            if (fwVersionData.isMoreThanMR7A())
                return Mr7AFirmware.getInstance();
            if (fwVersionData.isMoreThanMR6_1A())
                return Mr6_1AFirmware.getInstance();
            if (fwVersionData.isMoreThanMR6A())
                return Mr6AFirmware.getInstance();
            return AxBaseFirmware.getInstance();
        }
        return null;
    }

    private static class InstanceHolder {

        private static final AxFirmwareFactory instance = new AxFirmwareFactory();

        static AxFirmwareFactory getInstance() {
            return instance;
        }

    }
}
