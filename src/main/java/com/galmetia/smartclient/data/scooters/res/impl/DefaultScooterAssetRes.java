/*
 * Holds the three tutorial resource strings given at construction and returns them unchanged. The
 * fields are final, so an instance always answers with the same values, and a null passed in comes
 * back as null.
 */
package com.galmetia.smartclient.data.scooters.res.impl;

import com.galmetia.smartclient.data.scooters.res.DefaultScooterAssetResProvider;

public class DefaultScooterAssetRes extends DefaultScooterAssetResProvider {

    final String gcMobile;
    final String proximity;
    final String security;

    public DefaultScooterAssetRes(
            String gcMobile,
            String proximity,
            String security
    ) {
        this.gcMobile = gcMobile;
        this.proximity = proximity;
        this.security = security;
    }

    @Override
    public String getTutorialGCMobileResource() {
        return gcMobile;
    }

    @Override
    public String getTutorialProximityResource() {
        return proximity;
    }

    @Override
    public String getTutorialSecurityResource() {
        return security;
    }

}
