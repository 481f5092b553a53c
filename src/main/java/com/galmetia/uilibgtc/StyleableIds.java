/*
 * Declares attribute id arrays and the position of each entry within its array. It then exposes
 * both under the names used elsewhere as aliases, and the private constructor blocks
 * instantiation.
 */
package com.galmetia.uilibgtc;

/**
 * Styleable attribute arrays and the indices of their entries.
 */
public final class StyleableIds {
    /**
     * Each index is a position in the array with the same prefix; for example, pairAttrsSecond is
     * 1, the second slot of pairAttrs. An index and its array must change together.
     */
    public static final int styleableAttrsIndex = 0;
    public static final int singleAttrsIndex = 0;
    public static final int pairAttrsFirst = 0;
    public static final int pairAttrsSecond = 1;
    public static final int mixedAttrsFirst = 0;
    public static final int mixedAttrsSecond = 1;
    public static final int mixedAttrsThird = 2;
    public static final int mixedAttrsFourth = 3;
    public static final int mixedAttrsFifth = 4;
    public static final int mixedAttrsSixth = 5;
    public static final int mixedAttrsSeventh = 6;
    public static final int frameworkAttrsFirst = 0;
    public static final int frameworkAttrsThird = 2;
    public static final int extraPairAttrsFirst = 0;
    public static final int extraPairAttrsSecond = 1;

    public static final int[] styleableAttrs = new int[]{2130968936};
    public static final int[] singleAttrs = new int[]{2130968650};
    public static final int[] pairAttrs = new int[]{2130968648, 2130969451};
    public static final int[] mixedAttrs = new int[]{16842754, 16842784, 16843233, 2130968897, 2130969474, 2130969479,
            2130969586};
    /**
     * frameworkAttrs has three entries but only indices 0 and 2 are named, so its middle entry has
     * no constant here.
     */
    public static final int[] frameworkAttrs = new int[]{16842754, 16842948, 16843233};
    public static final int[] extraPairAttrs = new int[]{2130968661, 2130969093};

    /*
     * The names the views use for the arrays and indices above. mixedAttrs holds android:icon,
     * android:description, android:title and four colour/text attributes; frameworkAttrs holds
     * android:icon, android:orientation and android:title.
     */
    public static final int[] ActionItemView = styleableAttrs;
    public static final int ActionItemView_enabled = styleableAttrsIndex;
    public static final int[] FadeOutLayout = singleAttrs;
    public static final int FadeOutLayout_backgroundImage = singleAttrsIndex;
    public static final int[] IconButton = pairAttrs;
    public static final int IconButton_background = pairAttrsFirst;
    public static final int IconButton_icon = pairAttrsSecond;
    public static final int[] MessageDrawer = extraPairAttrs;
    /**
     * Unlike the other aliases, these two names carry no array prefix; they are indices 0 and 1
     * into extraPairAttrs.
     */
    public static final int collapsedRowCount = extraPairAttrsFirst;
    public static final int scrimColor = extraPairAttrsSecond;
    /**
     * h is mixedAttrs, and i through o are its seven indices 0 to 6 in order.
     */
    public static final int[] h = mixedAttrs;
    public static final int i = mixedAttrsFirst;
    public static final int j = mixedAttrsSecond;
    public static final int k = mixedAttrsThird;
    public static final int l = mixedAttrsFourth;
    public static final int m = mixedAttrsFifth;
    public static final int n = mixedAttrsSixth;
    public static final int o = mixedAttrsSeventh;
    /**
     * p is frameworkAttrs, with q as index 0 and r as index 2.
     */
    public static final int[] p = frameworkAttrs;
    public static final int q = frameworkAttrsFirst;
    public static final int r = frameworkAttrsThird;

    private StyleableIds() {
    }
}
