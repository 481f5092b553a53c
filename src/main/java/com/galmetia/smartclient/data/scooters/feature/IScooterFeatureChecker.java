/*
 * Contract for deciding feature support from a scooter context and firmware data, either from
 * firmware alone or together with a caller-supplied flag.
 */
package com.galmetia.smartclient.data.scooters.feature;

import com.galmetia.smartclient.btservice.FWVersionData;

import scooter.ScooterContext;

public interface IScooterFeatureChecker {
    String TAG = "ScooterFeatureChecker";

    boolean isFirmwareSupport(ScooterContext scooterContext, FWVersionData fwVersionData);

    boolean isSupport(boolean featureSupport, ScooterContext scooterContext, FWVersionData fwVersionData);
}
