/*
 * Maps the version data that the RX series reports to the matching firmware singleton. It returns
 * null for any other series and for versions below every threshold.
 */
package com.galmetia.smartclient.data.firmwares.rx;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.IFirmwareFactory;

import scooter.ScooterContext;
import scooter.ScooterSeriesType;

public class RxFirmwareFactory implements IFirmwareFactory {

    private static class InstanceHolder {
        private static final RxFirmwareFactory instance = new RxFirmwareFactory();
    }

    public static RxFirmwareFactory getInstance() {
        return RxFirmwareFactory.InstanceHolder.instance;
    }

    @Override
    public Firmware getFirmware(FWVersionData version) {
        ScooterContext context = version.getScooterContext();
        ScooterSeriesType seriesType = context.getScooterSeriesType();

        if (seriesType != ScooterSeriesType.RX) {
            return null;
        }

        // Thresholds are tested newest first so that the highest matching level wins. For example,
        // a version that passes the MR0.5 check but not the MR1 check yields Mr0_5RFirmware. No
        // branch here returns Mr2RFirmware.
        if (version.isMoreThanMR1_777()) {
            return Mr1RFirmware.getInstance();
        }

        if (version.isMoreThanMR0_5_777()) {
            return Mr0_5RFirmware.getInstance();
        }

        if (version.isMoreThanMR0_777()) {
            return Mr0RFirmware.getInstance();
        }

        return null;
    }
}
