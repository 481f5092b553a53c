/*
 * Picks, from a set of versioned enum constants, the first one in comparator order whose code
 * passes the held version's isMoreThen test. The constructor logs the constants, sorts them and
 * logs them again. After that, getBaseVersion can be called any number of times on the same sorted
 * array.
 */
package com.galmetia.smartclient.data.firmwares;

import com.galmetia.smartclient.device.Versioned;

import java.util.Arrays;

import app.log.AppLog;

public class EcuBaseChecker<ENUM_VERSION extends Versioned> {
    private static final java.lang.String TAG = "EcuBaseChecker";

    private final VersionCode versionCode;
    private final ENUM_VERSION[] enumVersions;
    private final Versioned.VersionCodeComparator versionCodeComparator = new Versioned.VersionCodeComparator();

    public EcuBaseChecker(ENUM_VERSION[] enumVersions, VersionCode versionCode) {
        this.versionCode = versionCode;
        dumpEnumVersions(enumVersions);
        // Arrays.sort works in place, so the caller's array is reordered too, and this field
        // refers to that same array.
        this.enumVersions = sort(enumVersions);
        dumpEnumVersions(this.enumVersions);
    }

    private void dumpEnumVersions(ENUM_VERSION[] enumVersions) {
        StringBuilder sb = new StringBuilder("dumpEnumVersions : \n");
        sb.append("{");

        for (ENUM_VERSION eachEnum: enumVersions) {
            sb.append(eachEnum);
            sb.append("\n");
        }

        sb.append("}");
        AppLog.debugTagged(TAG, sb.toString());
    }

    private ENUM_VERSION[] sort(ENUM_VERSION[] enumVersions) {
        Arrays.sort(enumVersions, this.versionCodeComparator);
        return enumVersions;
    }

    public ENUM_VERSION getBaseVersion() {
        for (ENUM_VERSION version: this.enumVersions) {
            AppLog.debugTagged("BxFirmwareFactory", "compare version: " + version);
            // The first match ends the scan, so the result depends on the sort order. Null comes
            // back when no constant matches, and also when the array is empty.
            if (this.versionCode.isMoreThen(version.getVersionCode())) {
                return version;
            }
        }

        return null;
    }
}
