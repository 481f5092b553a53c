/*
 * Draws a white disc with a smaller filled disc of a settable colour at its centre, both sized in
 * density-independent pixels. The view asks for a square the size of the white disc, and setColor
 * redraws it.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ColorDotView extends View {
    private Paint paint;
    private float diameter;
    private float baseDiameter;
    private float innerRadius;
    private PointF center;
    private int color;

    public ColorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // 21.3 dp and 6.7 dp are converted with the screen density: at density 2 the disc is 42.6
        // px across and the inner radius is 13.4 px.
        this.diameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.3f, this.getResources().getDisplayMetrics());
        this.baseDiameter = this.diameter;
        this.innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.7f, this.getResources().getDisplayMetrics());
        // The centre is fixed at half the diameter from the top-left, so the dots are not
        // re-centred when an exact measure spec makes the view larger.
        this.center = new PointF(this.diameter / 2.0f, this.diameter / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setColor(Color.WHITE);
        canvas.drawCircle(this.center.x, this.center.y, this.diameter / 2.0f, this.paint);
        this.paint.setColor(this.color);
        canvas.drawCircle(this.center.x, this.center.y, this.innerRadius, this.paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width starts from baseDiameter and height from diameter, which hold the same value; the
        // int cast truncates, so 42.6 px becomes 42. AT_MOST caps the size at the limit and
        // EXACTLY takes the given size.
        int viewWidth = (int) this.baseDiameter;
        int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        if (measureMode == Integer.MIN_VALUE) {
            viewWidth = Math.min(viewWidth, measureSize);
        } else if (measureMode == 1073741824) {
            viewWidth = measureSize;
        }
        int viewHeight = (int) this.diameter;
        int measureSize2 = MeasureSpec.getSize(heightMeasureSpec);
        int measureMode2 = MeasureSpec.getMode(heightMeasureSpec);
        if (measureMode2 == Integer.MIN_VALUE) {
            viewHeight = Math.min(viewHeight, measureSize2);
        } else if (measureMode2 == 1073741824) {
            viewHeight = measureSize2;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * color starts at 0, which in ARGB is fully transparent, so only the white disc shows until
     * this is called.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
