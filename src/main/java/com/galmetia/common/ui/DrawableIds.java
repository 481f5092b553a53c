package com.galmetia.common.ui;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class DrawableIds {
    public static final int ic_message = com.galmetia.common.ui.R.drawable.ic_message;
    public static final int ic_message_new = com.galmetia.common.ui.R.drawable.ic_message_new;
    public static final int listDivider = com.galmetia.common.ui.R.drawable.list_divider;

    private DrawableIds() {
    }
}
