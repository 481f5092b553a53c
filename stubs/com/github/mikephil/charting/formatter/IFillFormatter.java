/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Where the fill under a line ends, as a value on the left axis.
 */
public interface IFillFormatter {
    float getFillLinePosition(LineDataSet dataSet, CombinedChart chart);
}
