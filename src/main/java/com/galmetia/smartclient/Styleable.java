package com.galmetia.smartclient;

/**
 * Attribute arrays of the app's own views (the role of R.styleable). The views read each array by
 * literal index, so every array lists its attributes in the order of those indices; a 0 stands at
 * an index that no view reads. The attributes are declared in res/values/attrs_X.xml.
 */
public final class Styleable {

    /** 0: typeface file name (GoTextView). */
    public static final int[] FONT_ATTRS = new int[]{R.attr.goFont};

    /** 0: page the button opens from the side menu (FlatButton). */
    public static final int[] FlatButton = new int[]{R.attr.linkPage};

    /** 1: label. */
    public static final int[] CapsuleButton = new int[]{0, R.attr.capsuleLabel};

    /** 0: passThrough. */
    public static final int[] CheckBox = new int[]{R.attr.passThrough};

    /** 0: background colour, 1: stroke width, 2: progress colour. */
    public static final int[] CircleProgressView = new int[]{
            R.attr.circleBackgroundColor, R.attr.circleStrokeWidth, R.attr.circleProgressColor};

    /** 1: outer radius, 2: inner radius. */
    public static final int[] CurvePieChart = new int[]{0, R.attr.outerRadius, R.attr.innerRadius};

    /** 0: page margin. */
    public static final int[] EdgeViewPager = new int[]{R.attr.pageMargin};

    /** 0: text colour, 2: text size, 3: indicator colour, 4: indicator height, 7: text padding. */
    public static final int[] TAB_INDICATOR = new int[]{
            R.attr.tabLabelColor, 0, R.attr.tabLabelSize, R.attr.tabUnderlineColor,
            R.attr.tabUnderlineHeight, 0, 0, R.attr.tabLabelPadding};

    /** 0: max, 1: start offset, 2: min, 3: switch count. */
    public static final int[] knobSelector = new int[]{
            R.attr.knobMax, R.attr.knobStartOffset, R.attr.knobMin, R.attr.knobSwitchCount};

    private Styleable() {
    }
}
