package com.galmetia.common.ui;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class UiColors {
    public static final int tabSelected = com.galmetia.common.ui.R.color.tab_selected;
    public static final int tabUnselected = com.galmetia.common.ui.R.color.tab_unselected;

    private UiColors() {
    }
}
