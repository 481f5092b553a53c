package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class LayoutIds {
    public static final int fragment_msg_scooter = com.galmetia.uilibgtc.R.layout.fragment_msg_scooter;
    public static final int item_message_scooter = com.galmetia.uilibgtc.R.layout.item_message_scooter;
    public static final int item_message_service = com.galmetia.uilibgtc.R.layout.item_message_service;
    public static final int layout_detail_scooter_map = com.galmetia.uilibgtc.R.layout.layout_detail_scooter_map;
    public static final int layout_event_history_fragment = com.galmetia.uilibgtc.R.layout.layout_event_history_fragment;
    public static final int layout_event_history_item = com.galmetia.uilibgtc.R.layout.layout_event_history_item;
    public static final int layout_items_landing_view = com.galmetia.uilibgtc.R.layout.layout_items_landing_view;
    public static final int layout_landing_gtu = com.galmetia.uilibgtc.R.layout.layout_landing_gtu;
    public static final int layout_landing_gtu_header = com.galmetia.uilibgtc.R.layout.layout_landing_gtu_header;
    public static final int layout_landing_gtu_parking_card = com.galmetia.uilibgtc.R.layout.layout_landing_gtu_parking_card;
    public static final int layout_scooter_abnormal_item = com.galmetia.uilibgtc.R.layout.layout_scooter_abnormal_item;
    public static final int layoutResId = com.galmetia.uilibgtc.R.attr.actionBarSize;

    private LayoutIds() {
    }
}
