/*
 * Holds a three-part major.minor.patch version, built from a dotted string, a string array or an
 * int array, with missing parts left at zero. Strings are split on dots, at most three pieces are
 * parsed to ints, and the ints are copied into the fields by position. Ordering against another
 * version is done by FirmwareVersionChecker.
 */
package com.galmetia.smartclient.data.firmwares;

import androidx.annotation.NonNull;

public class VersionCode {
    private int major = 0;
    private int minor = 0;
    private int patch = 0;

    /**
     * Index 0, 1 and 2 fill major, minor and patch and later entries are ignored; for example,
     * {1,2,3,4,5} gives 1.2.3 and {7} gives 7.0.0.
     */
    public static VersionCode getFormIntArray(@NonNull int[] versionList) {
        VersionCode versionCode = new VersionCode();
        for (int i = 0; i < versionList.length; i++) {
            int value = versionList[i];
            if (i == 0) {
                versionCode.major = value;
            }
            if (i == 1) {
                versionCode.minor = value;
            }
            if (i == 2) {
                versionCode.patch = value;
            }
            if (i > 3) {
                break;
            }
        }
        return versionCode;
    }

    public static VersionCode getFromString(String versionName) {
        // Splits on a literal dot, so "2.10.3" gives 2, 10 and 3; a non-numeric piece such as
        // "2.x" makes Integer.parseInt throw NumberFormatException.
        String[] stringArray = versionName.split("\\.");
        return getFromStringArray(stringArray);
    }

    public static VersionCode getFromStringArray(String[] stringArray) {
        int[] intArray = stringArrayToIntArray(stringArray);
        return getFormIntArray(intArray);
    }

    public static int[] stringArrayToIntArray(String[] stringArray) {
        int len = Math.min(stringArray.length, 3);
        int[] intArray = new int[len];
        for (int i = 0; i < len; i++) {
            intArray[i] = Integer.parseInt(stringArray[i]);
        }
        return intArray;
    }

    public int[] asIntArray() {
        // Always returns a new three-element array in major, minor, patch order, whatever length
        // the source had.
        int[] out = new int[3];
        out[0] = major;
        out[1] = minor;
        out[2] = patch;
        return out;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    /**
     * Passes the arguments swapped, other first and this second, to the shared checker.
     */
    public boolean isMoreThen(VersionCode other) {
        // return true if other less then this
        return FirmwareVersionChecker.isMoreThen(other, this);
    }

    @Override
    public String toString() {
        return "VersionCode <" + major + "." + minor + "." + patch + ">";
    }
}
