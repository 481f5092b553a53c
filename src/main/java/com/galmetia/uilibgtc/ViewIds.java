package com.galmetia.uilibgtc;

/**
 * Resource ids under the names this module's code uses for them.
 */
public final class ViewIds {
    public static final int background = com.galmetia.uilibgtc.R.id.background;
    public static final int badge = com.galmetia.uilibgtc.R.id.badge;
    public static final int batteryChip = com.galmetia.uilibgtc.R.id.batteryChip;
    public static final int buttonBar = com.galmetia.uilibgtc.R.id.buttonBar;
    public static final int buttonGroup = com.galmetia.uilibgtc.R.id.buttonGroup;
    public static final int cardText = com.galmetia.uilibgtc.R.id.cardText;
    public static final int categoryBadge = com.galmetia.uilibgtc.R.id.categoryBadge;
    public static final int content = com.galmetia.uilibgtc.R.id.content;
    public static final int contentContainer = com.galmetia.uilibgtc.R.id.contentContainer;
    public static final int contentLayout = com.galmetia.uilibgtc.R.id.contentLayout;
    public static final int dayText = com.galmetia.uilibgtc.R.id.dayText;
    public static final int deleteButton = com.galmetia.uilibgtc.R.id.deleteButton;
    public static final int divider = com.galmetia.uilibgtc.R.id.divider;
    public static final int findScooterFrame = com.galmetia.uilibgtc.R.id.findScooterFrame;
    public static final int guideline = com.galmetia.uilibgtc.R.id.guideline;
    public static final int headerButton = com.galmetia.uilibgtc.R.id.headerButton;
    public static final int headerFlow = com.galmetia.uilibgtc.R.id.headerFlow;
    public static final int icon = com.galmetia.uilibgtc.R.id.icon;
    public static final int iconImage = com.galmetia.uilibgtc.R.id.iconImage;
    public static final int iconLeft = com.galmetia.uilibgtc.R.id.iconLeft;
    public static final int iconView = com.galmetia.uilibgtc.R.id.iconView;
    public static final int image = com.galmetia.uilibgtc.R.id.image;
    public static final int imageView = com.galmetia.uilibgtc.R.id.imageView;
    public static final int includedLayout = com.galmetia.uilibgtc.R.id.includedLayout;
    public static final int infoBlock = com.galmetia.uilibgtc.R.id.infoBlock;
    public static final int infoFlow = com.galmetia.uilibgtc.R.id.infoFlow;
    public static final int labelView = com.galmetia.uilibgtc.R.id.labelView;
    public static final int layer = com.galmetia.uilibgtc.R.id.layer;
    public static final int list = com.galmetia.uilibgtc.R.id.list;
    public static final int lockChip = com.galmetia.uilibgtc.R.id.lockChip;
    public static final int messageCountViewSql = com.galmetia.uilibgtc.R.id.messageCountViewSql;
    public static final int panelImage = com.galmetia.uilibgtc.R.id.panelImage;
    public static final int primaryButton = com.galmetia.uilibgtc.R.id.primaryButton;
    public static final int rootLayout = com.galmetia.uilibgtc.R.id.rootLayout;
    public static final int scooterImage = com.galmetia.uilibgtc.R.id.scooterImage;
    public static final int scooterStatusText = com.galmetia.uilibgtc.R.id.scooterStatusText;
    public static final int scrollView = com.galmetia.uilibgtc.R.id.scrollView;
    public static final int secondaryButton = com.galmetia.uilibgtc.R.id.secondaryButton;
    public static final int subtitle = com.galmetia.uilibgtc.R.id.subtitle;
    public static final int subtitleText = com.galmetia.uilibgtc.R.id.subtitleText;
    public static final int subtitleView = com.galmetia.uilibgtc.R.id.subtitleView;
    public static final int tertiaryButton = com.galmetia.uilibgtc.R.id.tertiaryButton;
    public static final int timeText = com.galmetia.uilibgtc.R.id.timeText;
    public static final int title = com.galmetia.uilibgtc.R.id.title;
    public static final int tpmsChip = com.galmetia.uilibgtc.R.id.tpmsChip;
    public static final int trunkChip = com.galmetia.uilibgtc.R.id.trunkChip;
    public static final int value = com.galmetia.uilibgtc.R.id.value;
    public static final int t = com.galmetia.uilibgtc.R.id.iv_item_icon;
    public static final int J = com.galmetia.uilibgtc.R.id.tv_item_title;
    public static final int I = com.galmetia.uilibgtc.R.id.tv_item_subtitle;
    public static final int l = com.galmetia.uilibgtc.R.id.tv_item_description;

    private ViewIds() {
    }
}
