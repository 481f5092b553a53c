/*
 * Draws exactly ten vertical bars from the first ten readings' temperatures, each fading from the
 * bar color at its rounded top to transparent at the view's bottom. setData copies up to ten
 * temps, and onDraw draws nothing until ten are held. computeBarX sets barWidth as a side effect
 * that onDraw reads afterwards, and computeBarY scales heights against 130. While animating, only
 * the leading fraction of bars given by animProgress is drawn. setData, setAnimProgress and
 * setBarColor do not invalidate, so a redraw has to come from elsewhere.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;

import java.util.ArrayList;

import app.log.AppLog;

public class TempBarChart2 extends View {
    /**
     * Temperatures converted from long to float, in the order given to setData.
     */
    private ArrayList<Float> temps = new ArrayList<>();
    /**
     * Set by computeBarX on every draw and read by the bar loop after it.
     */
    private float barWidth = 0.0f;
    private int barColorRes = R.color.dashboard_temp_static_moto_bar;
    private int barTransColorRes = R.color.dashboard_temp_static_moto_bar_trans;
    protected boolean animating = false;
    protected float animProgress = 0.0f;


    //--------------------------------------------------------------------------
    public TempBarChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a closed path for a rectangle, starting at the top right and going counter-clockwise;
     * each corner flagged true is a quadratic curve of bl_x by bl_y, and the others are square.
     * Example: l 0, t 0, r 20, b 100 with radii 10 and 10 leave straight edges of 0 across and 80
     * down.
     */
    public static Path roundedBarPath(float l, float t, float r, float b, float bl_x, float bl_y, boolean lt, boolean rt, boolean rb, boolean lb) {
        Path path = new Path();
        if (bl_x < 0)
            bl_x = 0;
        if (bl_y < 0)
            bl_y = 0;

        float w = r - l;
        float h = b - t;
        float halfW = w / 2;
        float halfH = h / 2;
        // Radii are capped at half the side so opposite corners cannot overlap.
        if (bl_x > halfW)
            bl_x = halfW;
        if (bl_y > halfH)
            bl_y = halfH;

        // Straight edge lengths between the corners
        float _bl_x = w - 2 * bl_x;
        float _bl_y = h - 2 * bl_y;

        // Top right corner
        path.moveTo(r, (t + bl_y));
        if (rt) {
            path.rQuadTo(0, -bl_y, -bl_x, -bl_y);
        } else {
            path.rLineTo(0, -bl_y);
            path.rLineTo(-bl_x, 0);
        }
        path.rLineTo(-_bl_x, 0);

        // Top left corner
        if (lt) {
            path.rQuadTo(-bl_x, 0, -bl_x, bl_y);
        } else {
            path.rLineTo(-bl_x, 0);
            path.rLineTo(0, bl_y);
        }
        path.rLineTo(0, _bl_y);

        // Bottom left corner
        if (lb) {
            path.rQuadTo(0, bl_y, bl_x, bl_y);
        } else {
            path.rLineTo(0, bl_y);
            path.rLineTo(bl_x, 0);
        }
        path.rLineTo(_bl_x, 0);

        // Bottom right corner
        if (rb) {
            path.rQuadTo(bl_x, 0, bl_x, -bl_y);
        } else {
            path.rLineTo(bl_x, 0);
            path.rLineTo(0, -bl_y);
        }
        path.rLineTo(0, -_bl_y);

        path.close();
        return path;
    }

    //--------------------------------------------------------------------------
    private float[] computeBarX(int w) {
        // Example: width 1000 gives bars 58 wide and gaps of about 46.67, so the last bar starts
        // at 942 and ends at 1000.
        float width = w;
        // 58% of the width for the 10 bars, the rest for the 9 gaps
        barWidth = 0.58f * width / 10.0f;
        float barGap = width * 0.42000002f / 9.0f;
        float[] xPos = new float[10];

        float lastX = 0;
        for (int i = 0; i < xPos.length; ++i) {
            xPos[i] = lastX;
            lastX += barWidth + barGap;
        }
        return xPos;
    }

    private float[] computeBarY(int h) {
        float[] yPos = new float[10];
        for (int i = 0; i < yPos.length; ++i) {
            // Assume highest value is 130
            float percent = this.temps.get(i) / 130.0f;
            // Example: height 200 and temp 65 give 65/130 = 0.5, so the bar top is at y 100.
            yPos[i] = ((float) h) - percent * ((float) h);
        }
        return yPos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fewer than ten temps, including none, draws nothing rather than reading missing entries.
        if (this.temps.size() < 10) {
            AppLog.warn("TempBarChart2onDraw: mTempratureData.size() is less 10. " + this.temps.size());
            return;
        }

        float[] xPos = this.computeBarX(this.getMeasuredWidth());
        int h = this.getMeasuredHeight();
        float[] yPos = this.computeBarY(h);

        Paint basePaint = new Paint();
        int color = this.getResources().getColor(this.barColorRes);
        this.getResources().getColor(this.barTransColorRes);

        basePaint.setColor(color);
        Paint transPaint = new Paint();
        transPaint.setColor(color);
        int barCount = xPos.length;
        if (this.animating) {
            // Truncated, so progress 0.35 draws 3 bars; progress stays 0 until set, which draws
            // none.
            barCount = (int) (xPos.length * this.animProgress);
        }

        Paint debugPaint = null;
        if (AppConfig.getInstance().isDebugOverride()) {
            debugPaint = new Paint();
            debugPaint.setColor(this.getResources().getColor(R.color.font_white));
        }

        for (int i = 0; i < barCount; i++) {
            float barLeft = xPos[i];
            float barRight = xPos[i] + barWidth;
            float barTop = yPos[i];
            // Half the bar width serves as the corner radius; the top is raised by it and the
            // bottom pushed below the view by it, so dyv2 equals the view height.
            float xv2 = Math.abs(barLeft - barRight) / 2;
            barTop = barTop - xv2;
            float yv2 = h + xv2;
            float dyv2 = yv2 - xv2;


            // The gradient runs from the bar color at the top to transparent at the view's bottom.
            LinearGradient grad1 = new LinearGradient(0, barTop, 0, dyv2, new int[]{color, 0}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            basePaint.setShader(grad1);

            // The float drawRoundRect overload exists from API 21; older versions build a path
            // with only the top corners rounded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.save();
                // The clip cuts off the rounded bottom corners that extend below the view's
                // height.
                canvas.clipRect(barLeft, barTop, barRight, dyv2);
                canvas.drawRoundRect(barLeft, barTop, barRight, yv2, xv2, xv2, basePaint);
                canvas.restore();
            } else {
                Path path = roundedBarPath(barLeft, barTop, barRight, yv2, xv2, xv2, true, true, false, false);
                canvas.drawPath(path, basePaint);
            }

            if (AppConfig.getInstance().isDebugOverride() && debugPaint != null) {
                canvas.drawText(this.temps.get(i).toString(), barLeft, barTop, debugPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    public void setData(ArrayList<TempBarChart.TempReading> data) {
        // A null list is ignored and keeps the previous temps.
        if (data == null) {
            return;
        }

        this.temps.clear();
        // Copies temps in list order and stops at ten.
        for (int i = 0; i < data.size() && this.temps.size() < 10; ++i) {
            float val = data.get(i).temp;
            this.temps.add(val);
        }
    }

    public void reset() {
        return;
    }

    public void startBarAnimation() {
        AppLog.debug("TempBarChart2startBarAnimation");
        // Only sets the flag; the bar count then follows whatever animProgress holds at the next
        // draw.
        this.animating = true;
    }

    public void endBarAnimation() {
        AppLog.debug("TempBarChart2endBarAnimation");
        this.animating = false;
    }

    public void setAnimProgress(float progress) {
        this.animProgress = progress;
    }

    public void setBarColor(int colorRes, int transColorRes) {
        this.barColorRes = colorRes;
        this.barTransColorRes = transColorRes;
    }
}
