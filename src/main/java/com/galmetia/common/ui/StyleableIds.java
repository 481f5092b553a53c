package com.galmetia.common.ui;

/**
 * Styleable arrays and indices under the names this module's views use for them.
 */
public final class StyleableIds {
    public static final int[] FontTextView = com.galmetia.common.ui.R.styleable.FontTextView;
    public static final int fontOne = com.galmetia.common.ui.R.styleable.FontTextView_fontOne;
    public static final int fontTwo = com.galmetia.common.ui.R.styleable.FontTextView_fontTwo;

    private StyleableIds() {
    }
}
