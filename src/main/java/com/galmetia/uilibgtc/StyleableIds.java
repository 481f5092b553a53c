package com.galmetia.uilibgtc;

/**
 * Styleable attribute arrays and the indices of their entries.
 */
public final class StyleableIds {
    /**
     * Each index is a position in one of the arrays below. Reordering an array changes what its
     * indices point at.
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
    /**
     * frameworkAttrs has three entries. Index 1 has no named constant here.
     */
    public static final int frameworkAttrsThird = 2;
    public static final int extraPairAttrsFirst = 0;
    public static final int extraPairAttrsSecond = 1;

    public static final int[] styleableAttrs = new int[]{2130968936};
    public static final int[] singleAttrs = new int[]{2130968650};
    public static final int[] pairAttrs = new int[]{2130968648, 2130969451};
    /**
     * Seven entries, addressed 0 to 6 by mixedAttrsFirst through mixedAttrsSeventh.
     */
    public static final int[] mixedAttrs = new int[]{16842754, 16842784, 16843233, 2130968897, 2130969474, 2130969479,
            2130969586};
    public static final int[] frameworkAttrs = new int[]{16842754, 16842948, 16843233};
    public static final int[] extraPairAttrs = new int[]{2130968661, 2130969093};

    private StyleableIds() {
    }
}
