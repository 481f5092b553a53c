package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class DimenRes {
    public static final int batteryPrefix = com.galmetia.uilibgtc.R.string.batteryPrefix;
    public static final int category_scooter_alert = com.galmetia.uilibgtc.R.string.category_scooter_alert;
    public static final int category_scooter_event = com.galmetia.uilibgtc.R.string.category_scooter_event;
    public static final int category_smart_reminder = com.galmetia.uilibgtc.R.string.category_smart_reminder;
    public static final int category_unknown = com.galmetia.uilibgtc.R.string.category_unknown;
    public static final int chargeText = com.galmetia.uilibgtc.R.string.chargeText;
    public static final int chipAlertText = com.galmetia.uilibgtc.R.string.chipAlertText;
    public static final int chipNoneText = com.galmetia.uilibgtc.R.string.chipNoneText;
    public static final int distanceSuffix = com.galmetia.uilibgtc.R.string.distanceSuffix;
    public static final int estimatedText = com.galmetia.uilibgtc.R.string.estimatedText;
    public static final int hoursText = com.galmetia.uilibgtc.R.string.hoursText;
    public static final int justNowText = com.galmetia.uilibgtc.R.string.justNowText;
    public static final int kilometerUnit = com.galmetia.uilibgtc.R.string.kilometerUnit;
    public static final int levelDisabled = com.galmetia.uilibgtc.R.string.levelDisabled;
    public static final int levelHigh = com.galmetia.uilibgtc.R.string.levelHigh;
    public static final int levelLowWarning = com.galmetia.uilibgtc.R.string.levelLowWarning;
    public static final int levelMedium = com.galmetia.uilibgtc.R.string.levelMedium;
    public static final int levelNormal = com.galmetia.uilibgtc.R.string.levelNormal;
    public static final int levelUnknown = com.galmetia.uilibgtc.R.string.levelUnknown;
    public static final int lockUnknownText = com.galmetia.uilibgtc.R.string.lockUnknownText;
    public static final int lockedText = com.galmetia.uilibgtc.R.string.lockedText;
    public static final int message_over_tilt_title = com.galmetia.uilibgtc.R.string.message_over_tilt_title;
    public static final int message_tow_title = com.galmetia.uilibgtc.R.string.message_tow_title;
    public static final int mileUnit = com.galmetia.uilibgtc.R.string.mileUnit;
    public static final int minutesText = com.galmetia.uilibgtc.R.string.minutesText;
    public static final int noBatteryText = com.galmetia.uilibgtc.R.string.noBatteryText;
    public static final int obcBatteryChargeMessage = com.galmetia.uilibgtc.R.string.obcBatteryChargeMessage;
    public static final int obcError33 = com.galmetia.uilibgtc.R.string.obcError33;
    public static final int obcError33A2 = com.galmetia.uilibgtc.R.string.obcError33A2;
    public static final int obcError33A3 = com.galmetia.uilibgtc.R.string.obcError33A3;
    public static final int obcErrorD0 = com.galmetia.uilibgtc.R.string.obcErrorD0;
    public static final int obcErrorD1 = com.galmetia.uilibgtc.R.string.obcErrorD1;
    public static final int obcErrorD2 = com.galmetia.uilibgtc.R.string.obcErrorD2;
    public static final int obcErrorD4 = com.galmetia.uilibgtc.R.string.obcErrorD4;
    public static final int obcErrorD5 = com.galmetia.uilibgtc.R.string.obcErrorD5;
    public static final int obcErrorD6 = com.galmetia.uilibgtc.R.string.obcErrorD6;
    public static final int obcErrorD7 = com.galmetia.uilibgtc.R.string.obcErrorD7;
    public static final int obcErrorD8 = com.galmetia.uilibgtc.R.string.obcErrorD8;
    public static final int obcErrorDA = com.galmetia.uilibgtc.R.string.obcErrorDA;
    public static final int obcErrorDB = com.galmetia.uilibgtc.R.string.obcErrorDB;
    public static final int obcErrorDC = com.galmetia.uilibgtc.R.string.obcErrorDC;
    public static final int obcErrorDE = com.galmetia.uilibgtc.R.string.obcErrorDE;
    public static final int obcErrorDF = com.galmetia.uilibgtc.R.string.obcErrorDF;
    public static final int obcErrorDefault = com.galmetia.uilibgtc.R.string.obcErrorDefault;
    public static final int obcFaultMessage = com.galmetia.uilibgtc.R.string.obcFaultMessage;
    public static final int obcTempCellMessage = com.galmetia.uilibgtc.R.string.obcTempCellMessage;
    public static final int oneHourText = com.galmetia.uilibgtc.R.string.oneHourText;
    public static final int oneMinuteText = com.galmetia.uilibgtc.R.string.oneMinuteText;
    public static final int remainingPrefix = com.galmetia.uilibgtc.R.string.remainingPrefix;
    public static final int tierUnknown = com.galmetia.uilibgtc.R.string.tierUnknown;
    public static final int trunkClosedText = com.galmetia.uilibgtc.R.string.trunkClosedText;
    public static final int trunkOpenText = com.galmetia.uilibgtc.R.string.trunkOpenText;
    public static final int trunkUnknownText = com.galmetia.uilibgtc.R.string.trunkUnknownText;
    public static final int unknownText = com.galmetia.uilibgtc.R.string.unknownText;
    public static final int unknownTimeText = com.galmetia.uilibgtc.R.string.unknownTimeText;
    public static final int unlockedText = com.galmetia.uilibgtc.R.string.unlockedText;
    public static final int valueFormatText = com.galmetia.uilibgtc.R.string.valueFormatText;
    public static final int yesterdayText = com.galmetia.uilibgtc.R.string.yesterdayText;
    public static final int levelLow = com.galmetia.uilibgtc.R.string.valueFormatText;
    public static final int tierHigh = com.galmetia.uilibgtc.R.string.i_battery_unit_capacity;
    public static final int tierMedium = com.galmetia.uilibgtc.R.string.i_battery_unit_capacity;
    public static final int tierLow = com.galmetia.uilibgtc.R.string.i_battery_unit_capacity;
    public static final int N = com.galmetia.uilibgtc.R.string.i_maintenance_subtitle_default;
    public static final int P = com.galmetia.uilibgtc.R.string.i_maintenance_title;
    public static final int Q = com.galmetia.uilibgtc.R.string.i_ride_subtitle;
    public static final int R = com.galmetia.uilibgtc.R.string.i_ride_title;
    public static final int Y = com.galmetia.uilibgtc.R.string.i_tire_subtitle;
    public static final int Z = com.galmetia.uilibgtc.R.string.i_tire_title;

    private DimenRes() {
    }
}
