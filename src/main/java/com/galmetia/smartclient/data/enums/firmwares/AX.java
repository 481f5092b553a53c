/*
 * Lists firmware base releases in descending version order. Each one's version string is parsed
 * once into a VersionCode. getInstance passes every constant and a device version to
 * EcuBaseChecker, which picks the base version. toString appends the version code to the constant
 * name.
 */
package com.galmetia.smartclient.data.enums.firmwares;

import com.galmetia.smartclient.data.firmwares.EcuBaseChecker;
import com.galmetia.smartclient.data.firmwares.VersionCode;
import com.galmetia.smartclient.device.Versioned;

public enum AX
        implements Versioned {

    MR6_1("1.9.30"),
    MR6("1.9.0");

    VersionCode versionCodeBase;

    private AX(String versionCodeString) {
        this.versionCodeBase = VersionCode.getFromString(versionCodeString);
    }

    public static AX getInstance(VersionCode versionCode) {
        return new EcuBaseChecker<AX>(values(), versionCode).getBaseVersion();
    }

    @Override
    public VersionCode getVersionCode() {
        return versionCodeBase;
    }

    @Override
    public String toString() {
        return super.toString() + versionCodeBase;
    }

}
