/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each line series: straight segments between its entries, and the fill below them.
 */
public class LineChartRenderer extends DataRenderer {

    public LineChartRenderer(CombinedChart chart) {
        super(chart);
        // Every line is stroked dark grey; MPAndroidChart strokes each line in its data set's
        // colour instead.
        mRenderPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void drawData(Canvas canvas) {
        CombinedData data = mChart.getData();
        if (data == null || data.getLineData() == null) {
            return;
        }
        for (LineDataSet set : data.getLineData().getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            // Straight segments only: Mode and the circle setting are ignored here, while
            // MPAndroidChart draws stepped and Bezier lines and circles at entries.
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = mChart.toPixelX(entries.get(i).getX());
                float y = mChart.toPixelY(entries.get(i).getY());
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                float fillValue = set.getFillFormatter() != null
                        ? set.getFillFormatter().getFillLinePosition(set, mChart)
                        : mChart.getAxisLeft().getAxisMinimum();
                float fillY = mChart.toPixelY(fillValue);
                Path fill = new Path(line);
                fill.lineTo(mChart.toPixelX(entries.get(entries.size() - 1).getX()), fillY);
                fill.lineTo(mChart.toPixelX(entries.get(0).getX()), fillY);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds(mChart.getContentRect());
                    drawable.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    fillPaint.setColor(set.getFillColor());
                    canvas.drawPath(fill, fillPaint);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(mChart.dpToPx(set.getLineWidth()));
            canvas.drawPath(line, mRenderPaint);
        }
    }
}
