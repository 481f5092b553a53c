/*
 * Draws temperature readings as vertical round-capped bars, newest at the right, over a time scale
 * labelled in minutes and a fixed 100 °C label. setData posts to the UI thread, sorts the readings
 * by time ascending, stores them and redraws. onDraw creates the paints on its first call, then
 * draws the scale and the bars. Bar height is temp measured against 100, and color comes from 20
 * resource colors in bands of 5. Readings that are null or not above zero are skipped without
 * taking a slot, so later bars close the gap.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.FontManager;

import java.util.Arrays;
import java.util.Comparator;

import app.log.AppLog;

/* Temperature bar chart */
public class TempBarChart extends View {
    private Paint paint;
    private Paint[] paints;
    /**
     * Scale positions: last minus first (600) spans the whole scale width, labels show each
     * divided by 60 (0, 5, 10), and each bar advances 30, so 20 bars fill the scale.
     */
    private final int[] scaleMarks = new int[]{0, 300, 600};
    private TempReading[] data = null;
    /**
     * One color per band of 5 degrees, picked by index in colorFor.
     */
    private final int[] barColorRes = new int[]{
            R.color.dark_temperature_bar_1,
            R.color.dark_temperature_bar_2,
            R.color.dark_temperature_bar_3,
            R.color.dark_temperature_bar_4,
            R.color.dark_temperature_bar_5,
            R.color.dark_temperature_bar_6,
            R.color.dark_temperature_bar_7,
            R.color.dark_temperature_bar_8,
            R.color.dark_temperature_bar_9,
            R.color.dark_temperature_bar_10,
            R.color.dark_temperature_bar_11,
            R.color.dark_temperature_bar_12,
            R.color.dark_temperature_bar_13,
            R.color.dark_temperature_bar_14,
            R.color.dark_temperature_bar_15,
            R.color.dark_temperature_bar_16,
            R.color.dark_temperature_bar_17,
            R.color.dark_temperature_bar_18,
            R.color.dark_temperature_bar_19,
            R.color.dark_temperature_bar_20,
    };
    /**
     * Replaced by the pixel size from resources in init, and used in the bar layout as well as for
     * the text paint.
     */
    private int textSize = 12;
    /**
     * Guards the one-time creation of paints on the first draw.
     */
    private boolean initialized = false;

    /**
     * Holds one reading; this view uses temp for bar height and color and time for sorting.
     */
    public static class TempReading {
        public TempReading() {
        }

        public TempReading(long temp, long level, long time, long sequence, long flags) {
            this.temp = temp;
            this.level = level;
            this.time = time;
            this.sequence = sequence;
            this.flags = flags;
        }

        public long temp;
        public long level;
        public long time;
        public long sequence;
        public long flags;
    }

    //--------------------------------------------------------------------------
    public TempBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //--------------------------------------------------------------------------
    private void drawBars(Canvas canvas) {

        int w = this.getMeasuredWidth();
        int main_h = this.getMeasuredHeight();

        float right = w * 0.9f;
        float bottom = main_h * 0.9f;
        // Bar baseline: 90% of the height, less 2.5% of the height and one text height, which
        // leaves room for the scale labels.
        float leftWidth = bottom - (main_h * 0.025f + this.textSize);
        float scaleWidth = Math.abs(right - w * 0.1f);

        // Bar thickness
        int scaleHeight = (int) (Math.abs(scaleWidth) * 0.025f);
        if (scaleHeight <= 2)
            scaleHeight = 2;

        float left = 0 + 0;
        float temp = 0 - leftWidth;
        // Half the baseline height, where a reading of 50 ends, since bar height is temp over 100
        // times the baseline.
        float top = left + Math.abs(temp) / 2;
        canvas.drawLine(left, top, left + w, (left + Math.abs(temp) / 2), this.paint);
        // Drawn half a bar thickness below the baseline, touching the bottom of the round caps.
        canvas.drawLine(left, (leftWidth + (scaleHeight / 2)), (left + w), (leftWidth + (scaleHeight / 2)), this.paint);


        // The two guide lines above are drawn even when there is no data.
        if (data == null || data.length <= 0) {
            AppLog.error("TempBarChart:drawBar: mData is null");
            return;
        }

        if (data.length <= 0) {
            AppLog.error("TempBarChart:drawBar: mData is 0");
            return;
        }

        Paint debugTextPaint = null;
        // The debug paint exists only when debug override is on, and then the temp value is
        // written above each bar.
        if (AppConfig.getInstance().isDebugOverride()) {
            debugTextPaint = new Paint();
            debugTextPaint.setColor(this.getResources().getColor(R.color.font_white));
        }

        int barMax = scaleMarks[scaleMarks.length - 1];
        int barMin = scaleMarks[0];
        int maxDiff = barMax - barMin;
        float pos_x = 0;
        for (int i = 0; i < this.data.length; i++) {
            // Walks from the end of the time-sorted array so the newest reading gets the rightmost
            // slot.
            TempReading new_data = this.data[this.data.length - 1 - i];
            if (new_data != null) {
                if (new_data.temp <= 0) {
                    AppLog.error("TempBarChartdrawBar: data.mTemp is less than 0 idx=" + i);
                    continue;
                }
            } else {
                AppLog.error("TempBarChartdrawBar: data is null");
                continue;
            }

            Paint paint = this.colorFor(new_data.temp);

            // Newest reading on the right, one step per 30 along the scale
            float firstPos = right - pos_x / maxDiff * scaleWidth;
            // Example: the third drawn bar has pos_x 60, so with right 360 and scale width 320 it
            // sits at 360 - 60/600 * 320 = 328.
            pos_x += 30;

            // Example: baseline 300 and temp 50 give a 150 px bar; 100 reaches the top of the
            // view.
            float data_temp_height = ((new_data.temp / 100.0f) * (Math.abs(temp)));

            float LL = firstPos - ((scaleHeight) / 2);
            float RR = firstPos + ((scaleHeight) / 2);
            float TT = leftWidth - data_temp_height;
            canvas.drawRect(LL, TT, RR, leftWidth, paint);
            // Circles at both ends, with radius half the thickness, round the bar caps.
            canvas.drawCircle(firstPos, leftWidth, ((scaleHeight) / 2), paint);
            canvas.drawCircle(firstPos, TT, ((scaleHeight) / 2), paint);

            if (AppConfig.getInstance().isDebugOverride() && debugTextPaint != null) {
                String dStr = Long.toString(new_data.temp);
                canvas.drawText(dStr, LL, TT - 30, debugTextPaint);
            }
        }
    }

    /**
     * Labels are centered on their x because the paint aligns text to the center.
     */
    private void drawScale(Canvas canvas) {
        int w = this.getMeasuredWidth();
        int main_h = this.getMeasuredHeight();


        float scale_top = main_h * 0.1f;
        float scale_left = w * 0.1f;
        String top_str = String.valueOf(100) + "\u00B0C";
        canvas.drawText(top_str, scale_left, scale_top, this.paint);

        float scaleRight = w * 0.9f;
        float scaleBottom = main_h * 0.9f;

        // Scale labels in minutes, right to left
        int scaleCount = scaleMarks.length;
        // Dividing by count minus one puts the first and last marks on the two ends. Example:
        // width 400 gives marks 0 at 360, 5 at 200 and 10 at 40, matching the bar positions for 0,
        // 300 and 600.
        float TempInterval = Math.abs(scaleRight - scale_left) / scaleCount;
        if (scaleCount >= 2)
            TempInterval = Math.abs(scaleRight - scale_left) / (scaleCount - 1);

        for (int i = 0; i < scaleMarks.length; i++) {
            canvas.drawText(String.valueOf(scaleMarks[i] / 60), (scaleRight - i * TempInterval), scaleBottom, this.paint);
        }
    }

    private Paint colorFor(long temp) {
        // Colors in steps of 5. Example: 57 gives index 11. Readings of 100 and above take the
        // last paint. With 20 paints the index stays within 0..19 for the positive temps passed
        // in.
        long shifted_bar = Math.min(temp, 100);
        int idx = (int) shifted_bar / 5;
        if (idx >= this.paints.length) {
            idx = this.paints.length - 1;
        }

        Paint paint = this.paints[idx];
        return paint;
    }

    //--------------------------------------------------------------------------
    private void init() {
        AppLog.debug("TempBarChartinit()");
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        int color = this.getResources().getColor(R.color.dark_gray_3);
        this.paint.setColor(color);
        // The assignment inside the call stores the pixel size in textSize for the bar layout too.
        this.paint.setTextSize(this.textSize = this.getResources().getDimensionPixelSize(R.dimen.dashboard_meter_arc_marker_text_size));
        this.paint.setTypeface(FontManager.getInstance().getTypeface(this.getContext(), 6));
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setStrokeWidth(2.0f);

        // One paint per color resource, in the same order, so colorFor's index lines up.
        this.paints = new Paint[this.barColorRes.length];
        for (int i = 0; i < this.barColorRes.length; ++i) {
            this.paints[i] = new Paint();
            this.paints[i].setColor(this.getResources().getColor(this.barColorRes[i]));
        }
    }

    //--------------------------------------------------------------------------
    public void setData(TempReading[] data) {
        final TempReading[] readings = data;
        // Everything runs later on the UI thread, so data is replaced and redrawn between draws.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (readings != null) {
                    int len = readings.length;
                    AppLog.debug("TempBarChartupdateData: tid=" + Thread.currentThread().getId() + ", data_len=" + len);
                    // Sorts the caller's array in place, oldest first; equal times keep their
                    // order because object sorting in Arrays.sort is stable.
                    Arrays.sort(readings, new Comparator<TempReading>() {
                        @Override
                        public int compare(TempReading obj, TempReading obj2) {
                            return obj.time == obj2.time ? 0 : (obj.time < obj2.time ? -1 : 1);
                        }

                    });
                } else {
                    AppLog.debug("TempBarChartupdateData: tid=" + Thread.currentThread().getId() + ", data is null");
                }
                // A null array is stored too, so the next draw shows only the scale and guide
                // lines.
                TempBarChart.this.data = readings;
                TempBarChart.this.invalidate();
            }
        });
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.initialized) {
            this.initialized = true;
            this.init();
        }

        AppLog.debug("TempBarChartonDraw: w=" + this.getMeasuredWidth() + ", height=" + this.getMeasuredHeight());
        this.drawScale(canvas);
        this.drawBars(canvas);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes both spec sizes as they are, whatever the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }
}
