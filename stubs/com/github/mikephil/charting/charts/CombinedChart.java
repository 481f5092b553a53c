/*
 * Stand-in for MPAndroidChart (JitPack only, not served): the members the green-hour chart calls,
 * drawing the data it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;

/**
 * A chart of bars and lines over one x range. The x range spans the data's entries; the y range
 * is the left axis's minimum to maximum. Draws grid lines, limit lines, the data and the x-axis
 * labels.
 */
public class CombinedChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * Description and legend are kept but never drawn, even while enabled; MPAndroidChart draws
     * both when enabled.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final CombinedChartRenderer mRenderer = new CombinedChartRenderer(this);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mContentRect = new Rect();
    private CombinedData mData;
    private boolean mTouchEnabled = true;
    private float mXMin = 0f;
    private float mXMax = 1f;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public CombinedData getData() {
        return mData;
    }

    public void setData(CombinedData data) {
        mData = data;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        // The flag is stored, but nothing here reads it and the view handles no touches, unlike
        // MPAndroidChart's gesture handling.
        mTouchEnabled = enabled;
    }

    /**
     * This and the next three setters ignore their argument, where MPAndroidChart applies each
     * option.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public Rect getContentRect() {
        return mContentRect;
    }

    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Pixel x of an x value. */
    public float toPixelX(float x) {
        return mContentRect.left + (x - mXMin) / (mXMax - mXMin) * mContentRect.width();
    }

    /** Pixel y of a left-axis value. */
    public float toPixelY(float y) {
        // The y range comes only from the left axis's values as set; MPAndroidChart derives unset
        // bounds from the data, while here an unset maximum gives a span of one above the minimum.
        float min = mAxisLeft.mAxisMinimum;
        float max = mAxisLeft.mAxisMaximum > min ? mAxisLeft.mAxisMaximum : min + 1f;
        return mContentRect.bottom - (y - min) / (max - min) * mContentRect.height();
    }

    private void computeXRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (mData != null && mData.getLineData() != null) {
            for (LineDataSet set : mData.getLineData().getDataSets()) {
                for (Entry e : set.getEntries()) {
                    min = Math.min(min, e.getX());
                    max = Math.max(max, e.getX());
                }
            }
        }
        if (mData != null && mData.getBarData() != null) {
            for (IBarDataSet set : mData.getBarData().getDataSets()) {
                for (BarEntry e : ((com.github.mikephil.charting.data.BarDataSet) set).getEntries()) {
                    min = Math.min(min, e.getX());
                    max = Math.max(max, e.getX());
                }
            }
        }
        mXMin = min == Float.MAX_VALUE ? 0f : min;
        mXMax = max <= mXMin ? mXMin + 1f : max;
    }

    private void applyLineStyle(int color, float widthDp, float[] dash) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(dpToPx(widthDp));
        mLinePaint.setPathEffect(dash == null || dash[1] <= 0f ? null
                : new DashPathEffect(new float[]{dpToPx(dash[0]), dpToPx(dash[1])}, dash[2]));
    }

    private void drawLimitLines(Canvas canvas) {
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            applyLineStyle(line.getLineColor(), line.getLineWidth(), line.getDash());
            float y = toPixelY(line.getLimit());
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mLinePaint);
        }
        for (LimitLine line : mXAxis.getLimitLines()) {
            if (line.getLimit() < mXMin || line.getLimit() > mXMax) {
                continue;
            }
            applyLineStyle(line.getLineColor(), line.getLineWidth(), line.getDash());
            float x = toPixelX(line.getLimit());
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mLinePaint);
        }
    }

    private float labelX(AxisBase axis, int index) {
        int count = Math.max(axis.getLabelCount(), 2);
        return mXMin + index * (mXMax - mXMin) / (count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeXRange();
        mLabelPaint.setTypeface(mXAxis.getTypeface());
        mLabelPaint.setTextSize(dpToPx(mXAxis.getTextSize()));
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float labelHeight = mXAxis.isEnabled() ? mLabelPaint.getFontSpacing() : 0f;
        mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                (int) (getHeight() - getPaddingBottom() - labelHeight));
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            applyLineStyle(mXAxis.getGridColor(), 1f, mXAxis.getGridDash());
            for (int i = 0; i < mXAxis.getLabelCount(); i++) {
                float x = toPixelX(labelX(mXAxis, i));
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mLinePaint);
            }
        }
        // The left axis's setting decides this for the x-axis limit lines too; MPAndroidChart
        // checks each axis's own setting.
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        mRenderer.drawData(canvas);
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                applyLineStyle(mXAxis.getAxisLineColor(), 1f, null);
                canvas.drawLine(mContentRect.left, mContentRect.bottom, mContentRect.right, mContentRect.bottom, mLinePaint);
            }
            for (int i = 0; i < mXAxis.getLabelCount(); i++) {
                float value = labelX(mXAxis, i);
                String label = mXAxis.getFormattedLabel(value);
                if (!label.isEmpty()) {
                    // Labels always go below the content, whatever the x-axis position, which
                    // MPAndroidChart honours.
                    canvas.drawText(label, toPixelX(value), getHeight() - getPaddingBottom() - mLabelPaint.descent(), mLabelPaint);
                }
            }
        }
    }
}
