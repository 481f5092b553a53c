package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class LayoutIds2 {
    public static final int batteryItem = com.galmetia.uilibgtc.R.layout.layout_item_battery;
    public static final int d = com.galmetia.uilibgtc.R.layout.layout_item_remote_control;
    public static final int fadeOutLayout = com.galmetia.uilibgtc.R.layout.layout_fade_out;
    public static final int iconButton = com.galmetia.uilibgtc.R.layout.layout_icon_button;
    public static final int msgScooter = com.galmetia.uilibgtc.R.layout.fragment_msg_scooter;
    public static final int scooterPanel = com.galmetia.uilibgtc.R.layout.layout_scooter_abnormal_item;
    public static final int standardItem = com.galmetia.uilibgtc.R.layout.layout_item_standard;
    public static final int subtitleItem = com.galmetia.uilibgtc.R.layout.layout_item_subtitle;
    public static final int layout_items_landing_view = com.galmetia.uilibgtc.R.layout.layout_items_landing_view;
    public static final int layout_landing_gtu_header = com.galmetia.uilibgtc.R.layout.layout_landing_gtu_header;
    public static final int layout_landing_gtu_parking_card = com.galmetia.uilibgtc.R.layout.layout_landing_gtu_parking_card;

    private LayoutIds2() {
    }
}
