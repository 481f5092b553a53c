package com.galmetia.common.ui;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class ViewIds {
    public static final int bottomDivider = com.galmetia.common.ui.R.id.bottomDivider;
    public static final int logoImage = com.galmetia.common.ui.R.id.logoImage;
    public static final int progressBar = com.galmetia.common.ui.R.id.progressBar;
    public static final int recyclerView = com.galmetia.common.ui.R.id.recyclerView;
    public static final int tabLayout = com.galmetia.common.ui.R.id.tabLayout;
    public static final int titleText = com.galmetia.common.ui.R.id.titleText;
    public static final int topDivider = com.galmetia.common.ui.R.id.topDivider;
    public static final int viewPager = com.galmetia.common.ui.R.id.viewPager;
    public static final int viewStub = com.galmetia.common.ui.R.id.viewStub;
    public static final int tv_done = com.galmetia.common.ui.R.id.tv_done;
    public static final int tv_tab_name = com.galmetia.common.ui.R.id.tv_tab_name;
    public static final int tv_weekday = com.galmetia.common.ui.R.id.tv_weekday;
    public static final int weekday_list = com.galmetia.common.ui.R.id.weekday_list;
    public static final int weekday_overlay = com.galmetia.common.ui.R.id.weekday_overlay;
    public static final int weekday_sheet = com.galmetia.common.ui.R.id.weekday_sheet;
    public static final int itemStub = com.galmetia.common.ui.R.id.viewStub;

    private ViewIds() {
    }
}
