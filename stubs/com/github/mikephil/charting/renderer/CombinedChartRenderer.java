/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;

import java.util.Arrays;
import java.util.List;

/**
 * Draws the bar series first, then the line series over them.
 */
public class CombinedChartRenderer extends DataRenderer {
    private final List<DataRenderer> mRenderers;

    public CombinedChartRenderer(CombinedChart chart) {
        super(chart);
        mRenderers = Arrays.asList(new BarChartRenderer(chart), new LineChartRenderer(chart));
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    @Override
    public void drawData(Canvas canvas) {
        for (DataRenderer renderer : mRenderers) {
            renderer.drawData(canvas);
        }
    }
}
