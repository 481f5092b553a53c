/*
 * Compares firmware versions made of major, minor and patch parts. Raw bytes are first widened to
 * unsigned ints, then both sides become VersionCode objects and are compared part by part.
 */
package com.galmetia.smartclient.data.firmwares;

import app.log.AppLog;

public class FirmwareVersionChecker {
    private static final String TAG = "FirmwareVersionChecker";

    public static int[] byteArrayToIntArray(byte[] version) {
        int[] versionInt = new int[version.length];
        for (int i = 0; i < version.length; i++) {
            // Masking with 0xff reads each byte as unsigned, so byte -1 becomes 255 instead of
            // sorting below 0.
            versionInt[i] = version[i] & 0xff;
        }
        return versionInt;
    }

    public static boolean isMoreThen(VersionCode versionBase, VersionCode version) {
        AppLog.debugTagged(TAG, "Compare version base < " + versionBase + "> with version < " + version + ">");
        // True when version is equal to or newer than versionBase. With base 2.5.0, version 2.5.0
        // gives true, 2.4.9 gives false because its minor is lower, and 3.0.0 gives true on the
        // major alone.
        if (version.getMajor() > versionBase.getMajor())
            return true;
        else if (version.getMajor() == versionBase.getMajor() &&
                version.getMinor() > versionBase.getMinor())
            return true;
        else if (version.getMajor() == versionBase.getMajor() &&
                version.getMinor() == versionBase.getMinor() &&
                version.getPatch() >= versionBase.getPatch())
            return true;

        return false;
    }

    public static boolean isMoreThenFwVersion(byte[] version, @androidx.annotation.NonNull int[] versionBase) {
        // Every malformed input returns false, the same answer as an older firmware, so callers
        // cannot tell the two apart.
        if (version == null) {
            AppLog.error("compareFWVersion:null");
            return false;
        }

        if (version.length != 3) {
            AppLog.error("compareFWVersion:len:" + version.length);
            return false;
        }

        if (versionBase.length == 0 || versionBase.length > version.length) {
            AppLog.error("versionBase:len:" + version.length);
            return false;
        }

        int[] versionInt = byteArrayToIntArray(version);

        return FirmwareVersionChecker.isMoreThen(VersionCode.getFormIntArray(versionBase), VersionCode.getFormIntArray(versionInt));
    }

}
