/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * A series of bars, filled with a vertical gradient.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int mGradientStart = Color.BLUE;
    private int mGradientEnd = Color.BLUE;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setGradientColor(int startColor, int endColor) {
        mGradientStart = startColor;
        mGradientEnd = endColor;
    }

    public int getGradientStart() {
        return mGradientStart;
    }

    public int getGradientEnd() {
        return mGradientEnd;
    }
}
