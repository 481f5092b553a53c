/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

/**
 * The bar series of a chart.
 */
public class BarData {
    private final List<IBarDataSet> mDataSets;

    public BarData(IBarDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
    }

    public List<IBarDataSet> getDataSets() {
        return mDataSets;
    }
}
