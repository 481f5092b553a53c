/*
 * Maps the version data that the XX series reports to a firmware singleton. It rejects other
 * series and a missing ECU main version. It then dispatches on the scooter platform, and each
 * platform method compares the version against thresholds parsed once into the fields below.
 * ECU_777 reuses the RX firmware classes, while ECU_129 uses a B-series class.
 */
package com.galmetia.smartclient.data.firmwares.xx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;
import com.galmetia.smartclient.data.firmwares.VersionCode;
import com.galmetia.smartclient.data.firmwares.bx.Mr7_5BFirmware;
import com.galmetia.smartclient.data.firmwares.rx.Mr0RFirmware;
import com.galmetia.smartclient.data.firmwares.rx.Mr0_5RFirmware;
import com.galmetia.smartclient.data.firmwares.rx.Mr1RFirmware;

import scooter.ScooterContext;
import scooter.ScooterPlatform;
import scooter.ScooterSeriesType;

public class XxFirmwareFactory implements IFirmwareFactory {

    private static class InstanceHolder {
        private static final XxFirmwareFactory instance = new XxFirmwareFactory();
    }

    /**
     * Instance fields, built when the single factory instance is created.
     */
    VersionCode MR7_5B = VersionCode.getFromString("1.13.22");
    VersionCode MR0R = VersionCode.getFromString("1.0.0");
    VersionCode MR0_5R = VersionCode.getFromString("1.1.0");
    VersionCode MR1R = VersionCode.getFromString("1.3.0");

    public static XxFirmwareFactory getInstance() {
        return XxFirmwareFactory.InstanceHolder.instance;
    }

    @Override
    public Firmware getFirmware(FWVersionData version) {
        ScooterContext context = version.getScooterContext();
        ScooterSeriesType seriesType = context.getScooterSeriesType();

        if (seriesType != ScooterSeriesType.XX) {
            return null;
        }

        VersionCode ver = version.getEcuMainVersionCode();
        if (ver == null) {
            return null;
        }

        // isBcu is checked first, so a BCU platform never reaches the ECU comparisons. Platforms
        // matching none of the branches get null.
        if (context.getScooterPlatform().isBcu()) {
            return getBCUFirmware(ver);
        } else if (context.getScooterPlatform() == ScooterPlatform.ECU_777) {
            return getECU777Firmware(ver);
        } else if (context.getScooterPlatform() == ScooterPlatform.ECU_129) {
            return getECU129Firmware(ver);
        }

        return null;
    }

    public Firmware getBCUFirmware(VersionCode ver) {
        return null;
    }

    /**
     * Only versions passing the MR7_5B threshold map to Mr7_5BFirmware; all others return null.
     */
    public Firmware getECU129Firmware(VersionCode ver) {
        if (ver.isMoreThen(MR7_5B)) {
            return Mr7_5BFirmware.getInstance();
        }
        return null;
    }

    /**
     * The highest threshold is tried first and the first match wins. For example, a version that
     * passes the 1.1.0 check but not the 1.3.0 one returns Mr0_5RFirmware, and one failing the
     * 1.0.0 check returns null.
     */
    public Firmware getECU777Firmware(VersionCode ver) {
        if (ver.isMoreThen(MR1R)) {
            return Mr1RFirmware.getInstance();
        }

        if (ver.isMoreThen(MR0_5R)) {
            return Mr0_5RFirmware.getInstance();
        }

        if (ver.isMoreThen(MR0R)) {
            return Mr0RFirmware.getInstance();
        }

        return null;
    }
}
