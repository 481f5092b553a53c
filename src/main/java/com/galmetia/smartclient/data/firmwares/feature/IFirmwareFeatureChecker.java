/*
 * Contract for deciding whether a feature is available for a given scooter and its firmware data.
 * logCheckInputInfo is a shared helper that logs the series type and ECU version being checked
 * under the caller's class name.
 */
package com.galmetia.smartclient.data.firmwares.feature;

import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.data.firmwares.VersionCode;

import scooter.ScooterContext;
import scooter.ScooterSeriesType;

import logging.Logger;

public interface IFirmwareFeatureChecker {
    boolean isSupport(ScooterContext currentScooter, FWVersionData fwData);

    static void logCheckInputInfo(String className, ScooterSeriesType currentSeriesType, VersionCode ecuVersion) {
        Logger.log(className, "Check <SeriesType(" + currentSeriesType + "), Ecu version(" + ecuVersion + ")>");
    }
}
