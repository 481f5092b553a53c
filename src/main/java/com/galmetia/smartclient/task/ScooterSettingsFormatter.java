/*
 * Turns a scooter settings byte array into a readable multi-line report, followed by the whole
 * array in hex. The report has one line per known feature bit, giving its index, its name and
 * whether BitUtils reports the bit set. formatSettings does the work, describe applies it to the
 * array an instance holds, and isFeatureEnabled is the single-bit test they share.
 */
package com.galmetia.smartclient.task;

import app.maintenance.BitUtils;

import com.galmetia.smartclient.util.Utils;

public class ScooterSettingsFormatter {
    /**
     * The constructor keeps the caller's array reference, so later changes to that array show up
     * in the describe output.
     */
    private final byte[] settings;

    public ScooterSettingsFormatter(byte[] settings) {
        this.settings = settings;
    }

    public String describe() {
        return formatSettings(settings);
    }

    /**
     * index counts bits across the whole array; how a bit index maps to a byte and a position is
     * decided by BitUtils.testBit.
     */
    public static boolean isFeatureEnabled(byte[] settings, int index){
        return BitUtils.Companion.testBit(settings,index);
    }

    public static String formatSettings(byte[] settings) {
        // Indices 30 and 31 are not listed, so 31 bit lines appear, the last one for bit 32. Bits
        // beyond 32 show only in the trailing hex line. Every line ends in a newline, including
        // the hex line.
        return "0 LIGHT_PATTERN " + isFeatureEnabled(settings, 0) + "\n" +
                "1 SOUND_PATTERN " + isFeatureEnabled(settings, 1) + "\n" +
                "2 BREATHING_LIGHT " + isFeatureEnabled(settings, 2) + "\n" +
                "3 DASHBOARD_NIGHT_TIME_COLOR " + isFeatureEnabled(settings, 3) + "\n" +
                "4 POWER_REGEN " + isFeatureEnabled(settings, 4) + "\n" +
                "5 LOW_SPEED_WARNING " + isFeatureEnabled(settings, 5) + "\n" +
                "6 HEADLIGHT_DELAY " + isFeatureEnabled(settings, 6) + "\n" +
                "7 OVER_SPEED_WARNING " + isFeatureEnabled(settings, 7) + "\n" +
                "8 TIRE_SIZE " + isFeatureEnabled(settings, 8) + "\n" +
                "9 TURN_ASSIST_LIGHT " + isFeatureEnabled(settings, 9) + "\n" +
                "10 RESUME_TRUNK_STATE " + isFeatureEnabled(settings, 10) + "\n" +
                "11 TPMS " + isFeatureEnabled(settings, 11) + "\n" +
                "12 AUTO_LOCK_DELAY " + isFeatureEnabled(settings, 12) + "\n" +
                "13 HEADLIGHT_BUTTON " + isFeatureEnabled(settings, 13) + "\n" +
                "14 BT2564 " + isFeatureEnabled(settings, 14) + "\n" +
                "15 KEY_FOB " + isFeatureEnabled(settings, 15) + "\n" +
                "16 LIGHT_MODULE " + isFeatureEnabled(settings, 16) + "\n" +
                "17 LOCK_UNLOCK " + isFeatureEnabled(settings, 17) + "\n" +
                "18 SECURITY_BOOST " + isFeatureEnabled(settings, 18) + "\n" +
                "19 ONBOARD_CHARGER " + isFeatureEnabled(settings, 19) + "\n" +
                "20 TN_CURVE " + isFeatureEnabled(settings, 20) + "\n" +
                "21 PROXIMITY " + isFeatureEnabled(settings, 21) + "\n" +
                "22 CO_PLITE " + isFeatureEnabled(settings, 22) + "\n" +
                "23 FIND_SCOOTER " + isFeatureEnabled(settings, 23) + "\n" +
                "24 SILENT_MODE " + isFeatureEnabled(settings, 24) + "\n" +
                "25 ENHANCE_SAFETY_ALERTS " + isFeatureEnabled(settings, 25) + "\n" +
                "26 HAPPY_BIRTHDAY " + isFeatureEnabled(settings, 26) + "\n" +
                "27 SMART_WET_MODE " + isFeatureEnabled(settings, 27) + "\n" +
                "28 ENGAGE_HANDLE_LOCK " + isFeatureEnabled(settings, 28) + "\n" +
                "29 TURN_SIGNAL_AUTO_OFF " + isFeatureEnabled(settings, 29) + "\n" +
                "32 LTE_KIT( GO_CONNECT) " + isFeatureEnabled(settings, 32) + "\n" +
                Utils.toHexString(settings) + "\n";
    }
}
