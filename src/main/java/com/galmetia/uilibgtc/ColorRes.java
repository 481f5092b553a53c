package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class ColorRes {
    public static final int batteryHigh = com.galmetia.uilibgtc.R.drawable.ic_battery_high;
    public static final int batteryMediumHigh = com.galmetia.uilibgtc.R.drawable.ic_battery_medium_high;
    public static final int batteryMedium = com.galmetia.uilibgtc.R.drawable.ic_battery_medium;
    public static final int batteryMediumLow = com.galmetia.uilibgtc.R.drawable.ic_battery_medium_low;
    public static final int batteryLow = com.galmetia.uilibgtc.R.drawable.ic_battery_low;
    public static final int batteryZero = com.galmetia.uilibgtc.R.drawable.ic_battery_zero;
    public static final int batteryUnknown = com.galmetia.uilibgtc.R.drawable.ic_battery_unknown;
    public static final int batteryUniform = com.galmetia.uilibgtc.R.drawable.ic_battery_charging;
    public static final int c = com.galmetia.uilibgtc.R.color.action_item_background;
    public static final int d = com.galmetia.uilibgtc.R.color.remote_control_background;
    public static final int h = com.galmetia.uilibgtc.R.color.action_item_text;
    public static final int obcBatteryTitle = com.galmetia.uilibgtc.R.drawable.ic_remote_lock;
    public static final int obcCellTitle = com.galmetia.uilibgtc.R.drawable.ic_remote_unlock;
    public static final int obcFaultTitle = com.galmetia.uilibgtc.R.drawable.ic_remote_trunk;
    public static final int obcTempTitle = com.galmetia.uilibgtc.R.drawable.ic_remote_security_lock;
    public static final int obcChargeTitle = com.galmetia.uilibgtc.R.drawable.ic_remote_security_unlock;
    public static final int parkingBackgroundOn = com.galmetia.uilibgtc.R.drawable.bg_parking_on;
    public static final int parkingBackgroundOff = com.galmetia.uilibgtc.R.drawable.bg_parking_off;

    private ColorRes() {
    }
}
