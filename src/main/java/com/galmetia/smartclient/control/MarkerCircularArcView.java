/*
 * Draws a row of short arc ticks along a circle, with an optional number beside each one. Builder
 * turns a total sweep, tick count and gap into per-tick start angles and labels and packs them
 * into an ArcSpec. setAttribute stores the spec, builds both paints and flags that geometry must
 * be computed. The first onDraw after that derives stroke width, arc bounds, label center and
 * label radius from the measured size. Nothing is drawn until setAttribute has been called.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.util.FontManager;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class MarkerCircularArcView extends View {

    private ArcSpec config;

    /**
     * Set by setAttribute and cleared by the first draw; a size change alone does not set it, so
     * geometry stays as it was at the first draw after the last setAttribute.
     */
    private boolean                 needsLayout;
    private RectF arcBounds;
    private float                   centerY;
    private float                   centerX;
    private Paint                   textPaint;
    private Paint                   arcPaint;
    private float                   textRadius;

    public MarkerCircularArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (true == needsLayout) {
            // Stroke width scales with the radius: width 200, ratio 0.1 and scale 1 give r 100 and
            // stroke 10. The bounds are inset by half the stroke so it stays inside the view, and
            // labels sit 2.2 strokes further in, at radius 78.
            float r = width/2f;
            float strokeWidth = (config.strokeRatio*r*config.scale);
            float ov = strokeWidth/2;
            arcPaint.setStrokeWidth(strokeWidth);
            arcBounds = new RectF(ov, ov, width - ov, height - ov);
            centerX = r;
            // The label center sits one stroke width below the middle; height/2 is integer
            // division.
            centerY = height/2+strokeWidth;
            textRadius = r-(strokeWidth*2.20f);
        }
        needsLayout = false;

        for (int i = 0; config.count > i; i++) {

            // Each tick starts at its computed angle and sweeps the spec's sweep angle, which
            // Builder sets to the gap, in canvas degrees clockwise from three o'clock.
            canvas.drawArc(arcBounds, config.angles[i], config.sweepAngle, false, arcPaint);

            if (config.labels != null) {
                float degree = config.angles[i];
                // Labels at 135 to 225 degrees are nudged 2 degrees clockwise, and those at 315 to
                // 405 are nudged 2 degrees the other way.
                if ( 135 <= degree && 225 >= degree ) {
                    degree += 2;
                } else if ( 315 <= degree && 405 >= degree ) {
                    degree -= 2;
                }

                // cos and sin of the same angle line up with drawArc because screen y grows
                // downward.
                float radian = Utils.toRadians(degree);
                canvas.drawText(String.valueOf(config.labels[i]),
                        (float)(centerX + textRadius*Math.cos(radian)),
                        (float)(centerY + textRadius*Math.sin(radian)), textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size each spec carries, in every mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Replaces the spec and both paints and requests a geometry pass on the next draw; it does not
     * invalidate, so the change shows at the next redraw.
     */
    public final void setAttribute(ArcSpec config) {
        this.config = config;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(config.color);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(config.textSize);
        textPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), 6));
        textPaint.setTextAlign(Paint.Align.CENTER);
        needsLayout = true;
    }

    /**
     * Filled only by Builder.build. angles and labels are null when the count is zero or less, and
     * labels stays null unless a positive label step was given.
     */
    public static final class ArcSpec {
        private int     color;
        private float   scale;
        private float   strokeRatio;
        private int     textColor;
        private int     textSize;

        private float sweepAngle;
        private int   count;
        private float[] angles;
        private int[] labels;
    }

    public static final class Builder {
        private int   color;
        private float scale;
        private float strokeRatio;
        private float sweepAngle;
        private int textColor;
        private int   textSize;
        private float                   startAngle;
        private int   labelStart;
        private int   labelStep;
        private int   count;
        private float gap;

        public Builder setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
            return this;
        }

        public Builder setStrokeScale(float strokeRatio, float scale) {
            this.strokeRatio = strokeRatio;
            this.scale = scale;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setStartAngle(float angle) {
            this.startAngle = angle;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setGap(float gap) {
            this.gap = gap;
            return this;
        }

        public Builder setLabelStyle(int start, int step, int color, int size) {
            this.labelStart = start;
            this.labelStep = step;
            this.textColor = color;
            this.textSize = size;
            return this;
        }

        public ArcSpec build() {
            final ArcSpec spec = new ArcSpec();
            spec.strokeRatio = strokeRatio;
            spec.scale = scale;
            spec.color = color;
            spec.textColor = textColor;
            spec.textSize = textSize;
            spec.count = count;
            if (count > 0) {
                // A gap of zero or less becomes 2 degrees; the gap is both the space between ticks
                // and each tick's own sweep.
                float gap = 0 >= this.gap ? 2f : this.gap;
                spec.angles = new float[count];
                spec.sweepAngle = gap;

                if (labelStep > 0) {
                    spec.labels = new int[count];
                }
                // Splits what the ticks leave of the total sweep across count-1 spaces, so the
                // last tick ends at startAngle plus sweepAngle. Sweep 270, count 10 and gap 2 give
                // (270-20)/9 ≈ 27.8, ticks every 29.8 degrees, and the last tick at start+268.
                float section = count > 1 ? (sweepAngle - count * gap) / (count - 1) : 0f;
                AppLog.debugTagged(MarkerCircularArcView.class.getSimpleName(),
                    "section angle: " + section);
                for (int i = 0; count > i; i++) {
                    spec.angles[i] = startAngle + (i * section) + (i * gap);
                    AppLog.debugTagged(MarkerCircularArcView.class.getSimpleName(),
                        "angle: " + spec.angles[i]);
                    if (spec.labels != null) {
                        // Labels count up from labelStart: start 0 and step 10 give 0, 10, 20 and
                        // so on.
                        spec.labels[i] = labelStart + (i * labelStep);
                    }
                }
            }
            return spec;
        }
    }
}
