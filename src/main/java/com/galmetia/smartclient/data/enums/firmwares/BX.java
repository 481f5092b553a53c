/*
 * Lists six firmware base releases, from 1.12.0 down to 1.8.0, in descending order. Each string is
 * parsed once into a VersionCode at enum initialization. getInstance passes values() in this
 * declaration order, together with the device version, to EcuBaseChecker to choose a base.
 */
package com.galmetia.smartclient.data.enums.firmwares;

import com.galmetia.smartclient.data.firmwares.EcuBaseChecker;
import com.galmetia.smartclient.data.firmwares.VersionCode;
import com.galmetia.smartclient.device.Versioned;

public enum BX
        implements Versioned {
    MR7_1("1.12.0"),
    MR7("1.11.0"),
    MR6_5("1.10.0"),
    MR6("1.9.104"),
    MR5_2("1.8.52"),
    MR5("1.8.0");

    private final VersionCode versionCodeBase;

    private BX(String versionCodeString) {
        this.versionCodeBase = VersionCode.getFromString(versionCodeString);
    }

    public static BX getInstance(VersionCode versionCode) {
        return new EcuBaseChecker<BX>(values(), versionCode).getBaseVersion();
    }

    @Override
    public VersionCode getVersionCode() {
        return versionCodeBase;
    }

    @Override
    public String toString() {
        // Joins the constant name with the version code's string form, with no separator between
        // them.
        return super.toString() + versionCodeBase;
    }

}
