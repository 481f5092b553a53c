package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class DrawableRes {
    public static final int bottomShadowBackground = com.galmetia.uilibgtc.R.drawable.bg_bottom_shadow;
    public static final int calibration_required_px = com.galmetia.uilibgtc.R.drawable.calibration_required_px;
    public static final int collapseIcon = com.galmetia.uilibgtc.R.drawable.ic_collapse;
    public static final int dividerBackground = com.galmetia.uilibgtc.R.drawable.bg_divider;
    public static final int expandIcon = com.galmetia.uilibgtc.R.drawable.ic_expand;
    public static final int falldown_px = com.galmetia.uilibgtc.R.drawable.falldown_px;
    public static final int jr2_gr_90 = com.galmetia.uilibgtc.R.drawable.jr2_gr_90;
    public static final int layoutBackground = com.galmetia.uilibgtc.R.drawable.bg_message_drawer;
    public static final int n = com.galmetia.uilibgtc.R.drawable.bg_action_item;

    private DrawableRes() {
    }
}
