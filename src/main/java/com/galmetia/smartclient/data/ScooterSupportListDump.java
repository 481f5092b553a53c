/*
 * Static dump helpers for scooters, firmware, objects and reflected methods; every one of them
 * returns an empty string for any argument, including null, and the class holds no state.
 */
package com.galmetia.smartclient.data;

import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.scooters.Scooter;

import java.lang.reflect.Method;

public class ScooterSupportListDump {
    public static final String TAG = "ScooterSupportListDump";

    public ScooterSupportListDump() {
    }

    public static String DumpMethod(Object scooterInstance, Method method) {
        return "";
    }

    public static String DumpClass(Object instance) {
        return "";
    }

    public static String getFirmwareSupportListString(Firmware firmware) {
        return "";
    }

    public static String getScooterSupportListString(Scooter scooter) {
        return "";
    }
}
