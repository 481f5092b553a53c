package com.galmetia.common.ui;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class StyleIds {
    public static final int message_center_dialog = com.galmetia.common.ui.R.style.MessageCenterDialog;

    private StyleIds() {
    }
}
