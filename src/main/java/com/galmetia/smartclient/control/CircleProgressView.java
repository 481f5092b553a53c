/*
 * Draws a ring whose clockwise arc from the top shows current as a fraction of max, with the rest
 * of the circle in a background colour. Colours and stroke width come from
 * Styleable.CircleProgressView, and the arc rectangle is recomputed on each measure.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmetia.smartclient.Styleable;

public class CircleProgressView extends View {
    private int current;
    private int max;
    private int backgroundColor;
    private int progressColor;
    private int strokeWidth;
    private Paint paint;
    private RectF arcBounds;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arcBounds = new RectF();
        initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.CircleProgressView);
        // Stroke width defaults to 13 px; background defaults to -16777216 (0xFF000000, opaque
        // black) and progress to -1 (opaque white).
        this.strokeWidth = array.getDimensionPixelSize(1, 13);
        this.backgroundColor = array.getColor(0, -16777216);
        this.progressColor = array.getColor(2, -1);
        array.recycle();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int angle;
        if (this.max == 0) {
            angle = 0;
        } else {
            // Adding 0.5 before the int cast rounds to the nearest degree: current 1 and max 3
            // give 120. With max 0 the whole ring is background.
            angle = (int) ((((float) this.current) / ((float) this.max)) * 360.0f + 0.5d);
        }
        this.paint.setColor(this.backgroundColor);
        // Canvas angles start at three o'clock and grow clockwise, so -90 is the top; the
        // background arc starts where progress ends and covers the remaining 360 - angle degrees.
        canvas.drawArc(this.arcBounds, (float) (angle - 90), (float) (360 - angle), false, this.paint);
        this.paint.setColor(this.progressColor);
        canvas.drawArc(this.arcBounds, -90.0f, (float) angle, false, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float halfStrokeWidth = ((float) this.strokeWidth) / 2.0f;
        this.arcBounds.set(0.0f, 0.0f, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight());
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // view.
        this.arcBounds.inset(halfStrokeWidth, halfStrokeWidth);
    }

    /**
     * Clamps only from above, and only against the max set at that moment, so set max before
     * current.
     */
    public void setCurrent(int current) {
        this.current = current;
        if (current > this.max) {
            this.current = this.max;
        }
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
}
