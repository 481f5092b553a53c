package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class Drawables {
    public static final int actionItemForeground = com.galmetia.uilibgtc.R.drawable.fg_action_item;
    public static final int fadeOutBackground = com.galmetia.uilibgtc.R.drawable.bg_fade_out;
    public static final int iconButtonBackground = com.galmetia.uilibgtc.R.drawable.bg_icon_button;

    private Drawables() {
    }
}
