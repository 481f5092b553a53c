package com.galmetia.common.ui;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class LayoutIds {
    public static final int messageList = com.galmetia.common.ui.R.layout.fragment_msg_list;
    public static final int message_center = com.galmetia.common.ui.R.layout.fragment_msg_center;
    public static final int message_tab = com.galmetia.common.ui.R.layout.message_tab;
    public static final int stubLayout = com.galmetia.common.ui.R.layout.item_msg_layout;
    public static final int weekday_item = com.galmetia.common.ui.R.layout.weekday_item;

    private LayoutIds() {
    }
}
