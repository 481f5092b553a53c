package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class ValueRes {
    public static final int defaultBulletColor = com.galmetia.uilibgtc.R.color.bullet_default;
    public static final int disabledBackground = com.galmetia.uilibgtc.R.color.action_item_disabled;
    public static final int stateEmpty = com.galmetia.uilibgtc.R.color.battery_state_empty;
    public static final int stateHigh = com.galmetia.uilibgtc.R.color.battery_state_high;
    public static final int stateLow = com.galmetia.uilibgtc.R.color.battery_state_low;
    public static final int stateMedium = com.galmetia.uilibgtc.R.color.battery_state_medium;

    private ValueRes() {
    }
}
