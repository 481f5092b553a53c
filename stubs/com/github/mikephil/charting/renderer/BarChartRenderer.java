/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each bar series: one bar per entry, centred on its x value, from the axis minimum up to
 * its value, filled with the set's gradient.
 */
public class BarChartRenderer extends DataRenderer {
    /** Bar width as a share of one x unit. */
    private static final float BAR_WIDTH = 0.85f;

    public BarChartRenderer(CombinedChart chart) {
        super(chart);
    }

    @Override
    public void drawData(Canvas canvas) {
        CombinedData data = mChart.getData();
        if (data == null || data.getBarData() == null) {
            return;
        }
        float base = mChart.toPixelY(mChart.getAxisLeft().getAxisMinimum());
        for (IBarDataSet dataSet : data.getBarData().getDataSets()) {
            BarDataSet set = (BarDataSet) dataSet;
            for (BarEntry entry : set.getEntries()) {
                float top = mChart.toPixelY(entry.getY());
                if (top >= base) {
                    continue;
                }
                float left = mChart.toPixelX(entry.getX() - BAR_WIDTH / 2);
                float right = mChart.toPixelX(entry.getX() + BAR_WIDTH / 2);
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setShader(new LinearGradient(0f, top, 0f, base,
                        set.getGradientStart(), set.getGradientEnd(), Shader.TileMode.CLAMP));
                canvas.drawRect(left, top, right, base, mRenderPaint);
            }
        }
    }
}
