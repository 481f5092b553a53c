package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class IconRes {
    public static final int l = com.galmetia.uilibgtc.R.drawable.ic_item_maintenance;
    public static final int m = com.galmetia.uilibgtc.R.drawable.ic_item_ride_status;
    public static final int p = com.galmetia.uilibgtc.R.drawable.ic_item_tire_pressure;

    private IconRes() {
    }
}
